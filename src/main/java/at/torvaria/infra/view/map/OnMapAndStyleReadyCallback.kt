/*
 * Callback that delivers the map and its loaded style together.
 */
package at.torvaria.infra.view.map

import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style

interface OnMapAndStyleReadyCallback {
  fun onMapAndStyleReady(mapboxMap: MapboxMap, style: Style)
}
