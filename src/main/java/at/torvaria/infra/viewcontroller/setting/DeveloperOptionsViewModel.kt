/*
 * Fetches the list of Firebase topics the app is subscribed to and reports it through a callback.
 * create gets the activity-scoped instance and calls init before returning it, so the lateinit
 * worker is set before loadSubscribedTopicsFromFirebase runs. Calling load on an instance that
 * never went through init throws UninitializedPropertyAccessException.
 */
package at.torvaria.infra.viewcontroller.setting

import android.app.Application

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope

import at.torvaria.contwisepushlibrary.repository.FirebasePushNotificationWorker
import at.torvaria.library.storehouse.call.CallBuilder

class DeveloperOptionsViewModel : ViewModel() {

    private lateinit var firebasePushNotificationWorker: FirebasePushNotificationWorker

    fun init(firebasePushNotificationRepository: FirebasePushNotificationWorker) {
        this.firebasePushNotificationWorker = firebasePushNotificationRepository
    }

    /**
     * The closure is wrapped in a CallBuilder call and attached to the connector's request. The
     * request runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
     */
    fun loadSubscribedTopicsFromFirebase(closure: (success: Boolean, object_: List<String>) -> Unit) {
        // Handle the response
        val call = CallBuilder<List<String>>()
            .setResponseHandler(closure)
            .build()

        // Make the call
        firebasePushNotificationWorker.connector.loadSubscribedTopicsFromFirebase()
            .setCallHandler(call)
            .launchExecute(viewModelScope)
    }

    companion object {
        fun create(activity: FragmentActivity, context: Application, firebasePushNotificationRepository: FirebasePushNotificationWorker): DeveloperOptionsViewModel {
            // Returns the same instance for the same activity across configuration changes, so
            // each create call re-runs init and replaces the worker.
            val viewModel = ViewModelProviders.of(activity).get(DeveloperOptionsViewModel::class.java)
            viewModel.init(firebasePushNotificationRepository)
            return viewModel
        }
    }
}
