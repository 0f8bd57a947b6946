/*
 * Wraps a push-notification worker's connector so a profile screen can unsubscribe notification
 * identifiers and register the device, with every request running in viewModelScope so it is
 * cancelled when the model is cleared. create fetches the activity-scoped instance and then calls
 * init, and init must run before unsubscribe or register, because reading the lateinit worker
 * before that throws UninitializedPropertyAccessException.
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
import at.torvaria.library.storehouse.call.FoundationCall

import java.util.Locale

class PartnerCompanyProfileViewModel : ViewModel() {
    /**
     * Set only by init; create calls init each time, so a later create replaces the worker on the
     * same activity-scoped instance.
     */
    private lateinit var firebasePushNotificationWorker: FirebasePushNotificationWorker

    companion object {
        fun create(
            activity: FragmentActivity,
            context: Application,
            firebasePushNotificationRepository: FirebasePushNotificationWorker
        ): PartnerCompanyProfileViewModel {

            val model = ViewModelProviders.of(activity
            ).get(PartnerCompanyProfileViewModel::class.java)
            model.init(
                firebasePushNotificationRepository = firebasePushNotificationRepository)
            return model
        }
    }

    fun init(firebasePushNotificationRepository: FirebasePushNotificationWorker) {
        this.firebasePushNotificationWorker = firebasePushNotificationRepository
    }

    fun unsubscribe(
        identifiers: List<String>,
        closure: (ResponseListener<PushNotificationServerResponce>) -> Unit
    ) {
        // The closure becomes the call's response handler, so the caller receives the
        // ResponseListener updates of the unsubscribe request.
        val call = CallBuilder<PushNotificationServerResponce>().setResponseHandler(closure).build()
        firebasePushNotificationWorker.connector
            .unsubscribe(identifiers)
            .setCallHandler(call as FoundationCall<PushNotificationServerResponce>)
            .launchExecute(scope = viewModelScope)
    }

    fun register(closure: (Boolean) -> Unit) {
        // The registration properties carry one entry, the device's language code, for example
        // "de" when the default locale is German.
        val properties = mutableMapOf<String, String>()
        val locale = Locale.getDefault().language
        properties["locale"] = locale
        firebasePushNotificationWorker.connector
            .registration(viewModelScope,properties,closure)
    }
}
