/*
 * Gives screens a ViewModel-scoped front end to a FirebasePushNotificationWorker. It reads and
 * edits the worker's record of active reminders, lists district topics, and starts subscribe,
 * unsubscribe and registration requests on the worker's connector. create, or a direct init call,
 * must run before any other method, because every method goes through the lateinit worker field.
 * Requests run in viewModelScope, so they are tied to this ViewModel's lifetime, and results reach
 * callers through the passed closures.
 */
package at.torvaria.infra.viewcontroller.login

import android.app.Application

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope

import at.torvaria.contwisepushlibrary.dao.model.PushNotificationServerResponce
import at.torvaria.contwisepushlibrary.extension.replaceForFirebase
import at.torvaria.contwisepushlibrary.repository.FirebasePushNotificationWorker
import at.torvaria.contwisepushlibrary.util.PushNotificationTopic
import at.torvaria.infra.dao.model.user.InfraUser
import at.torvaria.infra.dao.model.user.MemberGroup
import at.torvaria.library.storehouse.ResponseListener
import at.torvaria.library.storehouse.call.Call
import at.torvaria.library.storehouse.call.CallBuilder
import at.torvaria.library.storehouse.call.FoundationCall

import java.util.Locale

class PushNotificationViewModel : ViewModel() {

    companion object {
        fun create(
            activity: FragmentActivity,
            context: Application,
            firebasePushNotificationRepository: FirebasePushNotificationWorker): PushNotificationViewModel {
            // ViewModelProviders hands back the same instance for the same activity, so each
            // create call runs init again and replaces the worker on that shared instance.
            val model = ViewModelProviders.of(activity).get(PushNotificationViewModel::class.java)

            model.init(
                firebasePushNotificationRepository
            )

            return model
        }
    }

    /**
     * Reading this before init has run throws UninitializedPropertyAccessException.
     */
    private lateinit var firebasePushNotificationWorker: FirebasePushNotificationWorker

    fun init(
        firebasePushNotificationRepository: FirebasePushNotificationWorker) {
        this.firebasePushNotificationWorker = firebasePushNotificationRepository
    }

    fun getWhichReminderIsSet() : Set<String>{
        return firebasePushNotificationWorker.whichTopicIsSet
    }

    fun getReminders(withTestObj: Boolean) : ArrayList<PushNotificationTopic>{
        // The group is always "district"; withTestObj is passed through unchanged.
        return firebasePushNotificationWorker.getTopicListByGroup("district", withTestObj)
    }

    fun getTestReminders() : PushNotificationTopic {
        // Throws a NullPointerException when the worker holds no test reminder.
        return firebasePushNotificationWorker.testReminder!!
    }

    fun addReminderIsSet(id : String){
        firebasePushNotificationWorker.addGeofenceIsSet(id)
    }

    fun removeReminderIsSet(id : String){
        firebasePushNotificationWorker.removeGeofenceIsSet(id)
    }

    fun clearGeofenceIsSet(){
        firebasePushNotificationWorker.clearGeofenceIsSet()
    }

    fun unsubscribe(identifiers : List<String>, closure:(r: ResponseListener<PushNotificationServerResponce>) -> Unit ) {
        // The caller's closure becomes the response handler of this Call. The same
        // build-cast-launch pattern appears in unsubscribe, unsubscribeAll and subscribe, and the
        // cast fails with ClassCastException if build returns another Call type.
        var call : Call<PushNotificationServerResponce> = CallBuilder<PushNotificationServerResponce>()
            .setResponseHandler(closure)
            .build()
        // The request runs in viewModelScope, so it is cancelled along with the scope when the
        // ViewModel is cleared.
        firebasePushNotificationWorker.connector.unsubscribe(identifiers)
            .setCallHandler(call as FoundationCall<PushNotificationServerResponce>)
            .launchExecute(viewModelScope)
    }

    fun unsubscribeAll(closure:(r: ResponseListener<PushNotificationServerResponce>) -> Unit ) {
        var call : Call<PushNotificationServerResponce> = CallBuilder<PushNotificationServerResponce>()
            .setResponseHandler(closure)
            .build()
        firebasePushNotificationWorker.connector.unsubscribeAll()
            .setCallHandler(call as FoundationCall<PushNotificationServerResponce>)
            .launchExecute(viewModelScope)
    }

    fun subscribe(identifiers : List<String>, closure:(r: ResponseListener<PushNotificationServerResponce>) -> Unit ) {
        var call : Call<PushNotificationServerResponce> = CallBuilder<PushNotificationServerResponce>()
            .setResponseHandler(closure)
            .build()
        firebasePushNotificationWorker.connector.subscribe(identifiers)
            .setCallHandler(call as FoundationCall<PushNotificationServerResponce>)
            .launchExecute(viewModelScope)
    }

    fun getInstanceID(handler: (String?) -> Void?) {
        firebasePushNotificationWorker.getInstanceID(handler)
    }

    fun register(infraUser: InfraUser, memberGroup: MemberGroup? , closure:(r: Boolean) -> Unit) {
        // The registration payload starts with the user's id and mandator fields, and mandatorName
        // is passed through replaceForFirebase.
        var map = mutableMapOf( "userId" to infraUser.id, "mandatorId" to infraUser.mandatorId, "mandatorName" to infraUser.mandatorName.replaceForFirebase())

        // Holds the device's default language code, for example "de" under a German locale.
        val language = Locale.getDefault().language
        map.put("locale", language)

        // The group keys are added only when a group is given, so the map holds either 4 or 6
        // entries.
        if (memberGroup != null) {
            map.put("memberGroupId", memberGroup.id)
            map.put("memberGroupName", memberGroup.name.replaceForFirebase())
        }

        // Runs in viewModelScope, and the closure receives the Boolean outcome.
        firebasePushNotificationWorker.connector
            .registration(viewModelScope, map, closure)
    }

    fun loadSubscribedTopics(){
        // Takes no callback and returns nothing, so any result stays inside the connector.
        firebasePushNotificationWorker.connector.loadSubscribedTopicsFromFirebase()
    }
}
