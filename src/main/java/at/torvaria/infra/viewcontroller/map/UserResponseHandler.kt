/*
 * Sets the map view's current user from a successful user load, including null when the response
 * has no data. Loading, error and other states leave the map unchanged.
 */
package at.torvaria.infra.viewcontroller.map

import android.view.View
import at.torvaria.infra.dao.model.user.InfraUser
import at.torvaria.library.storehouse.ResponseListener

internal class UserResponseHandler(
    val listener: ResponseListener<InfraUser>,
    val mapFragment: MapFragment
) :
    (View) -> Unit {
    override fun invoke(p1: View) {
        when (listener) {
            is ResponseListener.Loading -> {
                //NOOP
            }
            is ResponseListener.Success -> {
                mapFragment.binding.mapView.currentUser = listener.response.data
            }
            is ResponseListener.Error -> {
                //NOOP
            }
            else -> {
                //NOOP
            }
        }
    }
}
