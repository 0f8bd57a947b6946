/*
 * Registers circular geofences for Reminder objects with Google Play location services and keeps
 * the accepted reminders as a JSON array in private shared preferences. add builds a geofence and
 * a request and registers them against one broadcast PendingIntent aimed at
 * GeofenceBroadcastReceiver. Only on success does it rewrite the stored list, and remove and
 * removeAll likewise change storage only after the platform confirms. The getters read the stored
 * list back, for example to map triggered geofences to their reminders.
 */
package at.torvaria.contwisepushlibrary.util

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import at.torvaria.baselibrary.dao.util.HttpClientFactory
import at.torvaria.baselibrary.geofence.Reminder
import at.torvaria.contwisepushlibrary.service.GeofenceBroadcastReceiver

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson

class ReminderManager(private val context: Context) {

    companion object {
        private const val PREFS_NAME = "ReminderRepository"
        private const val REMINDERS = "REMINDERS"
    }

    private val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()
    private val geofencingClient = LocationServices.getGeofencingClient(context)

    /**
     * Created lazily once and then reused, so the intent registered by add is the same one
     * removeAll passes to drop every geofence tied to it. It is mutable so the platform can attach
     * the triggering geofence event to the broadcast.
     */
    private val geofencePendingIntent: PendingIntent by lazy {
        PendingIntent.getBroadcast(context, 0,
            Intent(context, GeofenceBroadcastReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
    }

    /**
     * Does nothing and invokes neither callback when buildGeofence returns null or fine location
     * permission is not granted. Otherwise the callbacks run later, from the Task listeners.
     */
    fun add(reminder: Reminder, success: (() -> Unit)? = null, failure: ((Exception) -> Unit)? = null) {
        buildGeofence(reminder)?.also { geofence ->
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                geofencingClient.addGeofences(buildGeofencingRequest(geofence), geofencePendingIntent).run {
                    addOnSuccessListener {
                        // The reminder is stored only after the platform accepts the geofence,
                        // replacing any stored reminder with the same id.
                        saveAll(getAllPreference().filter { it.id != reminder.id } + reminder)
                        success?.invoke()
                    }
                    addOnFailureListener {
                        // Failures are logged and passed to failure, and storage is left
                        // unchanged.
                        HttpClientFactory.logger.error("Error by added geofence", it)
                        failure?.invoke(it)
                    }
                }
            }
        }
    }

    /**
     * Returns null when the reminder has no coordinates or no radius. Example: with
     * transitionEnter and transitionDwell true, the mask is ENTER (1) or DWELL (4), which gives 5.
     * The radius is narrowed to Float for the circular region, and the request id is the reminder
     * id that later lookups match against.
     */
    private fun buildGeofence(reminder: Reminder): Geofence?{
        val latitude = reminder.latLng?.latitude ?: return null
        val longitude = reminder.latLng?.longitude ?: return null
        val radius = reminder.radius ?: return null

        // If every transition flag is false, no geofence is built.
        var transitionTypes = 0

        if (reminder.transitionEnter) {
            transitionTypes = transitionTypes or Geofence.GEOFENCE_TRANSITION_ENTER
        }
        if (reminder.transitionExit) {
            transitionTypes = transitionTypes or Geofence.GEOFENCE_TRANSITION_EXIT
        }
        if (reminder.transitionDwell) {
            transitionTypes = transitionTypes or Geofence.GEOFENCE_TRANSITION_DWELL
        }
        if (transitionTypes == 0) return null

        return Geofence.Builder()
            .setRequestId(reminder.id)
            .setCircularRegion(latitude, longitude, radius.toFloat())
            .setTransitionTypes(transitionTypes)
            // a dwell transition needs its delay: it fires after a minute inside
            .setLoiteringDelay(60_000)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .build()
    }

    /**
     * With INITIAL_TRIGGER_ENTER, a device that is already inside the region when the geofence is
     * added gets an enter event right away.
     */
    private fun buildGeofencingRequest(geofence: Geofence): GeofencingRequest {
        return GeofencingRequest.Builder()
            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            .addGeofences(listOf(geofence))
            .build()
    }

    /**
     * Removes every geofence registered with the shared PendingIntent, then clears the whole
     * stored list.
     */
    fun removeAll(success: (() -> Unit)? = null, failure: ((Exception) -> Unit)? = null) {
        geofencingClient.removeGeofences(geofencePendingIntent).run {
            addOnSuccessListener {
                removeAllPreference()
                success?.invoke()
            }
            addOnFailureListener {
                HttpClientFactory.logger.error("Error by remove all geofence", it)
                failure?.invoke(it)
            }
        }
    }

    fun remove(reminder: Reminder, success: (() -> Unit)? = null, failure: ((Exception) -> Unit)? = null) {
        // Removal is by request id, which equals the reminder id set in buildGeofence.
        geofencingClient.removeGeofences(listOf(reminder.id)).run {
            addOnSuccessListener {
                // List minus drops only the first stored element equal to reminder and keeps the
                // order of the rest.
                saveAll(getAllPreference() - reminder)
                success?.invoke()
            }
            addOnFailureListener {
                HttpClientFactory.logger.error("Error by remove geofence", it)
                failure?.invoke(it)
            }
        }
    }

    /**
     * apply writes to disk asynchronously, but the in-memory preferences update at once, so an
     * immediate getAllPreference sees the new list.
     */
    private fun saveAll(list: List<Reminder>) {
        preferences.edit()
            .putString(REMINDERS, gson.toJson(list))
            .apply()
    }

    private fun removeAllPreference() {
        // commit writes synchronously, unlike the apply in saveAll.
        preferences.edit().apply {
            remove(REMINDERS)
            commit()
        }
    }

    /**
     * Returns an empty list when nothing is stored or the stored string parses to null. Each call
     * parses the JSON afresh.
     */
    fun getAllPreference(): List<Reminder> {
        return if (preferences.contains(REMINDERS)) {
            val reminderString = preferences.getString(REMINDERS, null)
            val array = gson.fromJson(reminderString, Array<Reminder>::class.java)
            array?.toList() ?: listOf()
        } else {
            listOf()
        }
    }

    /**
     * A null requestId matches only a reminder whose id is null, and the first match in stored
     * order wins.
     */
    fun get(requestId: String?): Reminder? {
        return getAllPreference().firstOrNull { it.id == requestId }
    }

    /**
     * The result keeps the order of geofences and skips any geofence with no stored reminder, so
     * it can be shorter than the input.
     */
    fun get(geofences: List<Geofence>): List<Reminder> {
        val reminders = getAllPreference()
        return geofences
            .mapNotNull { geofence -> reminders.firstOrNull { it.id == geofence.requestId } }
    }

    /**
     * add appends after filtering out the same id, so this is the most recently added reminder
     * still stored.
     */
    fun getLast(): Reminder? {
        return getAllPreference().lastOrNull()
    }
}
