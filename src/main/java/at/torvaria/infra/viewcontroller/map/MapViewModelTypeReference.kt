/*
 * Kodein type token capturing MapViewModel for injection lookups.
 */
package at.torvaria.infra.viewcontroller.map

import com.github.salomonbrys.kodein.TypeReference

internal class MapViewModelTypeReference : TypeReference<MapViewModel>()
