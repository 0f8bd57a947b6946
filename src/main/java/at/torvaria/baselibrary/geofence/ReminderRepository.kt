/*
 * Registers circular geofences with the Play Services location API and mirrors the registered
 * reminders as one JSON list in private SharedPreferences. add turns a Reminder into a geofence,
 * registers it with a broadcast PendingIntent aimed at cls, and rewrites the stored list only once
 * registration succeeds. remove and removeAll likewise unregister first and touch storage only in
 * their success listeners. The get methods read that stored list back, so they see only reminders
 * whose registration was confirmed.
 */
package at.torvaria.baselibrary.geofence

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import at.torvaria.baselibrary.dao.util.HttpClientFactory
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson

class ReminderRepository(private val context: Context, val cls: Class<*>) {

    companion object {
        private const val PREFS_NAME = "ReminderRepository"

        private const val REMINDERS = "REMINDERS"
    }

    private val preferences = context.getSharedPreferences(
        PREFS_NAME, Context.MODE_PRIVATE
    )

    private val gson = Gson()

    private val geofencingClient: GeofencingClient =
        LocationServices.getGeofencingClient(context)

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every use, which
     * lets removeAll drop every geofence registered through add. FLAG_MUTABLE lets location
     * services fill the transition data into the intent.
     */
    private val geofencePendingIntent: PendingIntent by lazy {
        val intent = Intent(context, cls)
        PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
    }

    fun add(reminder: Reminder, success: (() -> Unit)? = null, failure: ((Exception) -> Unit)? = null) {
        // If buildGeofence returns null or fine location permission is missing, add returns
        // without calling success or failure.
        buildGeofence(reminder)?.let { geofence ->
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                geofencingClient.addGeofences(
                    buildGeofencingRequest(geofence),
                    geofencePendingIntent
                )?.run {
                    addOnSuccessListener {
                        // Replaces any stored reminder with the same id, then appends this one.
                        saveAll(getAllPreference().filter { it.id != reminder.id }.plus(reminder))
                        success?.invoke()
                    }
                    addOnFailureListener {
                        HttpClientFactory.logger.error("Error by added geofence", it)
                        failure?.invoke(it)
                    }
                }
            }
        }
    }

    /**
     * Returns null unless latitude, longitude and radius are present and at least one transition
     * flag is set. Example: enter and exit set gives ENTER or EXIT = 1 or 2 = 3 as the transition
     * mask.
     */
    private fun buildGeofence(reminder: Reminder): Geofence? {
        val latitude = reminder.latLng?.latitude
        val longitude = reminder.latLng?.longitude
        val radius = reminder.radius
        return if (latitude != null && longitude != null && radius != null
            && (reminder.transitionEnter || reminder.transitionExit || reminder.transitionDwell)) {
            var transitionTypes = 0
            if (reminder.transitionEnter)
                transitionTypes = transitionTypes or Geofence.GEOFENCE_TRANSITION_ENTER
            if (reminder.transitionExit)
                transitionTypes = transitionTypes or Geofence.GEOFENCE_TRANSITION_EXIT
            if (reminder.transitionDwell)
                transitionTypes = transitionTypes or Geofence.GEOFENCE_TRANSITION_DWELL

            Geofence.Builder()
                .setRequestId(reminder.id)
                .setCircularRegion(
                    latitude,
                    longitude,
                    radius.toFloat()
                )
                .setTransitionTypes(transitionTypes)
                // a dwell transition needs its delay: it fires after a minute inside
                .setLoiteringDelay(60_000)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build()
        } else null
    }

    /**
     * INITIAL_TRIGGER_ENTER makes an enter event fire at once if the device is already inside the
     * region when it is registered.
     */
    private fun buildGeofencingRequest(geofence: Geofence): GeofencingRequest {
        return GeofencingRequest.Builder()
            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            .addGeofences(listOf(geofence))
            .build()
    }

    fun removeAll(success: (() -> Unit)? = null, failure: ((Exception) -> Unit)? = null) {
        geofencingClient.removeGeofences(geofencePendingIntent)?.run {
            addOnSuccessListener {
                // Storage is cleared only after Play Services confirms the removal, so a failed
                // call leaves the stored list intact.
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
        geofencingClient?.removeGeofences(listOf(reminder.id))?.run {
            addOnSuccessListener {
                // minus drops the first stored element equal to reminder by equals, whereas add
                // matches stored reminders by id.
                saveAll(getAllPreference().minus(reminder))
                success?.invoke()
            }
            addOnFailureListener {
                HttpClientFactory.logger.error("Error by remove geofence", it)
                failure?.invoke(it)
            }
        }
    }

    private fun saveAll(list: List<Reminder>) {
        // apply writes the whole list asynchronously; removeAllPreference uses commit, which
        // writes synchronously.
        preferences.edit().putString(REMINDERS, gson.toJson(list)).apply()
    }

    private fun removeAllPreference() {
        val editor = preferences.edit()
        editor.remove(REMINDERS)
        editor.commit()
    }

    private fun getAllPreference(): List<Reminder> {
        // A missing key, or JSON that parses to null, yields an empty list.
        return if (preferences.contains(REMINDERS))
            gson.fromJson(
                preferences.getString(REMINDERS, null),
                Array<Reminder>::class.java
            )?.asList().orEmpty()
        else emptyList()
    }

    fun get(requestId: String?): Reminder? {
        return getAllPreference().firstOrNull { it.id == requestId }
    }

    /**
     * The result follows the order of geofences, and geofences whose requestId has no stored
     * reminder are skipped.
     */
    fun get(geofences: List<Geofence>): List<Reminder> {
        getAllPreference().let { reminders ->
            return geofences.mapNotNull { geofence ->
                reminders.firstOrNull { it.id == geofence.requestId }
            }
        }
    }

    /**
     * Because add appends, this is the most recently added reminder; re-adding an existing id
     * moves it to the end.
     */
    fun getLast(): Reminder? {
        return getAllPreference().lastOrNull()
    }
}
