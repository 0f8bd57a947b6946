/*
 * Handles geofence transition intents in the background. It maps the triggering geofences to
 * stored reminders, then subscribes the device to each reminder's identifier as a push topic on
 * entry and unsubscribes on exit. Work is enqueued through the companion's enqueueWork under a
 * fixed job ID. onHandleWork reads the GeofencingEvent and passes it to handleEvent, whose
 * subscribe and unsubscribe calls are launched in a scope cancelled in onDestroy.
 */
package at.torvaria.contwisepushlibrary.service

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.JobIntentService
import at.torvaria.baselibrary.geofence.ReminderRepository
import at.torvaria.contwisepushlibrary.extension.replaceForFirebase
import at.torvaria.contwisepushlibrary.repository.FirebasePushNotificationWorker
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import mu.KotlinLogging

abstract class GeofenceTransitionsJobIntentService : JobIntentService() {
    val logger = KotlinLogging.logger {}

    abstract var reminderRepository: ReminderRepository

    abstract var firebasePushNotificationWorker: FirebasePushNotificationWorker

    private val job = Job()
    private val scope = CoroutineScope(job + Dispatchers.Main)

    override fun onHandleWork(intent: Intent) {
        // The result of fromIntent is asserted non-null, so an intent without geofencing data
        // throws here.
        val geofencingEvent = GeofencingEvent.fromIntent(intent)!!
        if (geofencingEvent.hasError()) {
            logger.error(
                "Error by get event geofencing",
                geofencingEvent.errorCode)
        } else {
            handleEvent(geofencingEvent)
        }
    }

    private fun handleEvent(event: GeofencingEvent) {
        // Reminders without an identifier are skipped. On exit the identifier is passed through
        // replaceForFirebase before unsubscribing, while on entry it is subscribed as stored.
        reminderRepository.get(event.triggeringGeofences!!).forEach { reminder ->
            val topic = reminder.identifier ?: return@forEach
            when (event.geofenceTransition) {
                Geofence.GEOFENCE_TRANSITION_ENTER -> firebasePushNotificationWorker.connector.subscribe(listOf(topic)).launchExecute(scope)
                Geofence.GEOFENCE_TRANSITION_EXIT -> firebasePushNotificationWorker.connector.unsubscribe(listOf(topic.replaceForFirebase())).launchExecute(scope)
                Geofence.GEOFENCE_TRANSITION_DWELL -> Log.i("GeofenceResource", "dwell")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    companion object {
        /**
         * All work enqueued for this service class must keep using this same job ID.
         */
        private const val JOB_ID = 573

        fun enqueueWork(context: Context, intent: Intent) {
            enqueueWork(
                context,
                GeofenceTransitionsJobIntentService::class.java, JOB_ID,
                intent
            )
        }
    }
}
