/*
 * Zoom callback that fits the map to its markers only when newLogin is true.
 */
package at.torvaria.infra.viewcontroller.map

internal class ZoomOnNewLoginAction(val newLogin: Boolean, val mapFragment: MapFragment) :
    () -> Unit {

    override fun invoke() {
        if (newLogin)
            mapFragment.binding.mapView.zoomOnMarkers()
    }
}
