/*
 * Holds a FirebasePushNotificationWorker passed in through init and forwards two actions to it:
 * the connector's unsubscribeAll request and clearing the geofence flag. create fetches the
 * activity-scoped instance and calls init, so both actions need init to have run first; otherwise
 * the lateinit field throws.
 */
package at.torvaria.infra.viewcontroller.profile

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope
import at.torvaria.contwisepushlibrary.dao.model.PushNotificationServerResponce
import at.torvaria.contwisepushlibrary.repository.FirebasePushNotificationWorker
import at.torvaria.library.storehouse.ResponseListener
import at.torvaria.library.storehouse.call.CallBuilder

class ProfileViewModel: ViewModel() {


    private lateinit var firebasePushNotificationWorker: FirebasePushNotificationWorker



    /**
     * Replaces any worker set earlier. create calls this every time, even when the provider hands
     * back an existing instance.
     */
    fun init(firebasePushNotificationRepository: FirebasePushNotificationWorker) {
        firebasePushNotificationWorker = firebasePushNotificationRepository
    }


    fun unsubscribeAll(closure: (ResponseListener<PushNotificationServerResponce>) -> Unit) {
        // The caller's closure becomes the response handler, so the result of the request reaches
        // the caller through it.
        val call   = CallBuilder<PushNotificationServerResponce>().apply {
            setResponseHandler(closure)
        }.build()

        // The request is started in viewModelScope, so work launched there is cancelled when this
        // ViewModel is cleared.
        firebasePushNotificationWorker.connector.unsubscribeAll().apply {
            setCallHandler(call)
        }.launchExecute(viewModelScope)
    }

    fun clearGeofenceIsSet() {
        firebasePushNotificationWorker.clearGeofenceIsSet()
    }



    companion object {
        fun create(
            activity: FragmentActivity,
            context: Application,
            firebasePushNotificationRepository: FirebasePushNotificationWorker
        ): ProfileViewModel {
            // ViewModelProviders.of(activity) returns the same instance for the same activity
            // until it is finished.
            val viewmodel = ViewModelProviders.of(activity).get(ProfileViewModel::class.java)

            viewmodel.init(firebasePushNotificationRepository)

            return viewmodel
        }
    }


}
