/*
 * Coordinates Firebase push subscriptions for the app. It keeps the topic catalogue and stores the
 * subscribed topic names and a re-registration flag in private SharedPreferences. It builds
 * Storehouse strategies, most of them handing this worker to a handler class that does the work.
 * Callers first run the companion's initialize and then use singleton() and Connector, which
 * attaches callbacks and launches strategies on an optional coroutine scope. Syncing with the
 * server first runs the pending version step against the stored version number.
 */
package at.torvaria.contwisepushlibrary.repository

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import at.torvaria.contwisepushlibrary.dao.model.PushNotificationMessage
import at.torvaria.contwisepushlibrary.dao.model.PushNotificationServerResponce
import at.torvaria.contwisepushlibrary.extension.replaceForFirebase
import at.torvaria.contwisepushlibrary.repository.api.FirebaseTopicsApiService
import at.torvaria.contwisepushlibrary.repository.api.PushNotificationServerApiService
import at.torvaria.contwisepushlibrary.util.OesterreichApp
import at.torvaria.contwisepushlibrary.util.PushNotificationTopic
import at.torvaria.library.storehouse.Storehouse
import at.torvaria.library.storehouse.call.CallBuilder
import at.torvaria.library.storehouse.call.TypelessCallBuilder
import at.torvaria.library.storehouse.logger.getTag
import at.torvaria.library.storehouse.strategy.NetworkMode
import at.torvaria.library.storehouse.strategy.NetworkOrLocalStorageStrategy
import at.torvaria.library.storehouse.strategy.SimplyExecuteStrategy
import at.torvaria.library.storehouse.task.Task

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging

import java.util.ArrayList
import java.util.Date

import kotlinx.coroutines.CoroutineScope

class FirebasePushNotificationWorker(
    private val appId: Int,
    private val storehouse: Storehouse,
    private val context: Application,
    internal val firebaseMessaging: FirebaseMessaging,
    private val firebaseInstanceId: FirebaseInstanceId,
    internal val firebaseTopicsApiService: FirebaseTopicsApiService,
    internal val pushNotificationRespotory: PushNotificationServerRepository,
    internal val reminders: Array<PushNotificationTopic>,
    internal val reminderForAll: PushNotificationTopic,
    version: Version.FirebasePushNotification,
    topicsToAdopt: Set<String>?
) {
    /**
     * Read once at construction from the app's own package info, and kept internal so the handlers
     * given this worker can read it.
     */
    internal val appVersion: String = context.packageManager.getPackageInfo(context.packageName, 0).versionName
    var connector = Connector()
    /**
     * Builds the wrapper straight away, so its init block merges topicsToAdopt into storage each
     * time a worker is constructed.
     */
    private val pref = context.getSharedPreferences(getTag(javaClass), Context.MODE_PRIVATE).run {
        MySharedPreferences(this, version, topicsToAdopt)
    }
    /**
     * Every strategy built by getAllSubscribedTopics is given this same Task instance, so all of
     * them report into one shared object.
     */
    var subscribedTopicsLiveData = Task<List<String>>()

    /**
     * Takes the first reminder whose name is exactly "Test", or null if none matches.
     */
    val testReminder: PushNotificationTopic?
        get() = reminders.firstOrNull { it.name == "Test" }

    /**
     * Returns a fresh list in the order of reminders, so callers can change it without touching
     * the reminders array.
     */
    fun getTopicList(withTestObj: Boolean = true): ArrayList<PushNotificationTopic> {
        return if (withTestObj) {
            reminders.toCollection(arrayListOf())
        } else {
            reminders.filterNot { it.name == "Test" }.toCollection(arrayListOf())
        }
    }

    /**
     * The group must match exactly; an unknown group gives an empty list.
     */
    fun getTopicListByGroup(group: String, withTestObj: Boolean = true): ArrayList<PushNotificationTopic> {
        val list = arrayListOf<PushNotificationTopic>()
        getTopicList(withTestObj).forEach { topicI ->
            if (topicI.group == group) list.add(topicI)
        }
        return ArrayList(list)
    }

    /**
     * Adds both listeners to the same Firebase task, so handler gets the id string on success or
     * null on failure.
     */
    fun getInstanceID(handler: (instanceIdResult: String?) -> Void?) {
        firebaseInstanceId.instanceId.apply { addOnSuccessListener(InstanceIdHandler { handler(it) }) }.apply { addOnFailureListener { handler(null) } }
    }

    /**
     * Only builds the strategy; nothing runs until the caller launches it, as
     * Connector.registration does.
     */
    internal fun registration(data: Map<String, Any>?) = storehouse.getSimplyExecute().assembling(RegistrationHandler(this@FirebasePushNotificationWorker, data)).build()

    internal fun unsubscribe(identifiers: List<String>) = storehouse.getNetwork<PushNotificationServerResponce>().assembling(UnsubscribeHandler(this@FirebasePushNotificationWorker, identifiers)).build()

    /**
     * The version step runs synchronously here, before the strategy is built, so it happens even
     * if the returned strategy is never launched.
     */
    private fun syncServer(data: Map<String, Any>?): SimplyExecuteStrategy {
        pref.runVersionIfFinished(this@FirebasePushNotificationWorker)
        return storehouse.getSimplyExecute().assembling(FirebasePushNotificationWorkerSyncServer(this@FirebasePushNotificationWorker, data)).build()
    }

    private fun synchTopicByMapping(mapping: MutableMap<String, String>) = storehouse.getNetwork<ArrayList<String>>().assembling(SynchTopicByMappingHandler(this@FirebasePushNotificationWorker, mapping)).build()

    internal fun subscribe(identifiers: List<String>) = storehouse.getNetwork<PushNotificationServerResponce>().assembling(FirebasePushNotificationWorkerSubscribe(this@FirebasePushNotificationWorker, identifiers)).build()

    internal fun subscribeToTopicAlle() = storehouse.getNetwork<PushNotificationServerResponce>().assembling(FirebasePushNotificationWorkerSubscribeToTopicAll(this@FirebasePushNotificationWorker)).build()

    private fun unsubscribeAll() = storehouse.getNetwork<PushNotificationServerResponce>().assembling(UnsubscribeAllHandler(this@FirebasePushNotificationWorker)).build()

    internal fun getAllSubscribedTopics(networkMode:NetworkMode= NetworkMode.Normal()): NetworkOrLocalStorageStrategy<List<String>> {
        return storehouse.getNetworkOrLocalStorage(
            task = subscribedTopicsLiveData
        ).assembling(GetAllSubscribedTopicsHandler(this@FirebasePushNotificationWorker)).setNetworkMode(networkMode).build()
    }

    /**
     * Queries the repository with the stored topics plus the topic for all users, from from.time
     * up to now, both in epoch milliseconds. For example, stored {x, y} and a reminderForAll named
     * z give a topic list holding x, y and z.
     */
    private fun getPreviouslySentPushMessages(networkMode:NetworkMode= NetworkMode.Normal(),limit: Int,from: Date):NetworkOrLocalStorageStrategy<ArrayList<PushNotificationMessage>>{
        // work on a copy, the stored set must not be modified in place
        val topics = whichTopicIsSet.toMutableSet()
        reminderForAll.name?.let {
            topics.add(it)
        }
        return this.pushNotificationRespotory.getMessage(networkMode,appId,ArrayList(topics),limit,from.time,Date().time)
    }

    private fun loadSubscribedTopicsFromFirebase() = storehouse.getNetwork<List<String>>().assembling(
        LoadSubscribedTopicsFromFirebaseHandler(this@FirebasePushNotificationWorker)).build()

    /**
     * Builds a new set and assigns it through the setter, so the change is persisted and the set
     * returned by SharedPreferences is not modified in place. The id goes through
     * replaceForFirebase so it matches the form that addGeofenceIsSet stored.
     */
    fun removeGeofenceIsSet(id: String) {
        whichTopicIsSet = mutableSetOf<String>().also { geofence ->
            geofence.addAll(whichTopicIsSet)
            geofence.remove(id.replaceForFirebase())
        }
    }

    /**
     * Adding an id that is already present leaves the set unchanged, because it is a set.
     */
    fun addGeofenceIsSet(id: String) {
        whichTopicIsSet = mutableSetOf<String>().also { geofence ->
            geofence.addAll(whichTopicIsSet)
            geofence.add(id.replaceForFirebase())
        }
    }

    fun clearGeofenceIsSet() {
        whichTopicIsSet = mutableSetOf()
    }

    /**
     * Get and set lock on this worker, and every access goes straight to SharedPreferences.
     * apply() writes to disk asynchronously, but later reads in this process already see the new
     * value.
     */
    @set:Synchronized
    @get:Synchronized
    var mustNewRegistration: Boolean
        get() = pref.mustNewRegistration
        set(value) {pref.mustNewRegistration = value}

    /**
     * The getter returns the set object held by SharedPreferences, so callers copy it before
     * changing it, as getPreviouslySentPushMessages and the geofence methods do.
     */
    @set:Synchronized
    @get:Synchronized
    var whichTopicIsSet: MutableSet<String>
        get() = pref.whichTopicIsSet
        set(value) {pref.whichTopicIsSet = value}

    /**
     * Public entry point. synchTopicByMapping, registration and syncServer launch their work at
     * once, while the other methods return a built strategy that the caller must launch.
     */
    inner class Connector {

        fun synchTopicByMapping(
                scope: CoroutineScope? = null,
                mapping: MutableMap<String, String>,
                closure: (
                        success: Boolean,
                        unFindet: ArrayList<String>
                ) -> Unit
        ) {
            // Passes closure as the response handler, so it receives the success flag and the
            // unFindet list built by the mapping handler.
            this@FirebasePushNotificationWorker.synchTopicByMapping(mapping)
                  .setCallHandler(CallBuilder<ArrayList<String>>()
                          .setResponseHandler(closure)
                          .build()).launchExecute(scope)
        }

        fun registration(
                scope: CoroutineScope? = null,
                data: Map<String, Any>?,
                closure: (
                        token: Boolean
                ) -> Unit
        ) {
            // closure is a simple response handler and receives a single Boolean.
            this@FirebasePushNotificationWorker.registration(data).setCallHandler(TypelessCallBuilder()
              .setSimpleResponseHandler(closure)
              .build()).launchExecute(scope)
        }

        fun syncServer(
                scope: CoroutineScope? = null,
                data: Map<String, Any>?
        ) {
            // No call handler is attached, so the caller gets no result from this sync.
            this@FirebasePushNotificationWorker.syncServer(data).launchExecute(scope)
        }

        fun unsubscribe(identifiers: List<String>) = this@FirebasePushNotificationWorker.unsubscribe(identifiers)

        fun unsubscribeAll() = this@FirebasePushNotificationWorker.unsubscribeAll()

        fun subscribe(identifiers: List<String>) = this@FirebasePushNotificationWorker.subscribe(identifiers)

        fun getPreviouslySentPushMessages(networkMode:NetworkMode= NetworkMode.Normal(),limit:Int,from:Date) = this@FirebasePushNotificationWorker.getPreviouslySentPushMessages(networkMode,limit,from)

        fun loadSubscribedTopicsFromFirebase() = this@FirebasePushNotificationWorker.loadSubscribedTopicsFromFirebase()

    }

    class MySharedPreferences(
            private val pref: SharedPreferences,
            private val version: Version.FirebasePushNotification,
            private val topicsToAdopt:Set<String>?
    ) {

        init {
            // merge the topics to adopt into the stored topic set
            if (topicsToAdopt != null) {
                // The copy into newData keeps the set returned by SharedPreferences unmodified.
                // For example, stored {a} and topics to adopt {b, a} give {a, b}.
                val oldData = pref.getStringSet(PrefKey.WITCH_GEOFENCE_IS_SET, setOf())?: mutableSetOf()
                val newData:MutableSet<String> = mutableSetOf()
                newData.addAll(oldData)
                newData.addAll(topicsToAdopt)

                pref.edit().putStringSet(PrefKey.WITCH_GEOFENCE_IS_SET,newData).apply()
            }
        }

        /**
         * Reads false when the key was never written.
         */
        var mustNewRegistration
            get() = pref.getBoolean(PrefKey.MUST_NEW_REGISTRATION, false)
            set(value) {
                pref.edit().putBoolean(PrefKey.MUST_NEW_REGISTRATION, value).apply()
            }

        /**
         * A missing key reads as an empty set. This uses the same key as the merge in init.
         */
        var whichTopicIsSet: MutableSet<String>
            get() = pref.getStringSet(PrefKey.WITCH_GEOFENCE_IS_SET,setOf())?: mutableSetOf()
            set(value) {
                pref.edit().putStringSet(PrefKey.WITCH_GEOFENCE_IS_SET, value).apply()
            }

        /**
         * Passes the stored version (0 on first run) and the worker to version.run, then stores
         * version.version without any condition. Example: stored 0 and version 2 calls run(0,
         * worker) and stores 2, so the next call passes 2. If run throws, the new number is not
         * stored.
         */
        fun runVersionIfFinished(worker:FirebasePushNotificationWorker){
            version.run(pref.getInt(PrefKey.VERSION,0),worker)
            pref.edit().putInt(PrefKey.VERSION,version.version).apply()
        }

        /**
         * These strings are the stored preference keys; changing one means values saved under the
         * old key are no longer read.
         */
        class PrefKey{
            companion object{
                var VERSION = "version"
                val MUST_NEW_REGISTRATION = "mustNewRegistration"
                var WITCH_GEOFENCE_IS_SET = "whichGeofenceIsSet"
            }
        }
    }

    companion object {

        /**
         * Null until initialize runs; each call to initialize replaces it with a new worker.
         */
        var singleton:FirebasePushNotificationWorker? = null

        fun singleton(): FirebasePushNotificationWorker {
            // Fails fast with IllegalStateException when initialize has not run yet.
            if (singleton == null) throw IllegalStateException("Must Initialize Obj before using singleton()")
            return singleton!!
        }

        /**
         * Turns on Firebase auto-init, builds both API services from the given paths, and builds
         * the server repository. The repository needs OesterreichApp.singleton(), so that app
         * singleton must be ready before this call. Any topicsToAdopt are merged into storage when
         * the worker is constructed.
         */
        fun initialize(context: Application,
                       appId:Int,
                       serverPath:String,
                       firebasePath:String,
                       appName: String,
                       deviceId: String,
                       reminders: Array<PushNotificationTopic>,
                       reminderForAll: PushNotificationTopic,
                       version: Version.FirebasePushNotification,
                       topicsToAdopt: Set<String>?=null) {
            FirebaseMessaging.getInstance().isAutoInitEnabled=true
            val storehouse = Storehouse.getInstance()
            singleton=FirebasePushNotificationWorker(
                    appId=appId,
                    storehouse=storehouse,
                    context=context,
                    firebaseMessaging=FirebaseMessaging.getInstance(),
                    firebaseInstanceId=FirebaseInstanceId.getInstance(),
                    firebaseTopicsApiService=FirebaseTopicsApiService.Factory.create(firebasePath),
                    pushNotificationRespotory=PushNotificationServerRepository(
                            storehouse,
                            PushNotificationServerApiService.Factory.create(serverPath),
                            OesterreichApp.singleton().configurationDao,
                            OesterreichApp.singleton().cacheInfoDao,
                            appName,
                            deviceId),
                    reminders=reminders,
                    reminderForAll=reminderForAll,
                    version=version,
                    topicsToAdopt = topicsToAdopt
            )
        }

    }

}
