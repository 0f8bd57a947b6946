/*
 * Does no work in onReceive itself, which runs on the main thread with a short time limit.
 */
package at.torvaria.contwisepushlibrary.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the geofence transitions registered by ReminderManager and hands them to
 * GeofenceTransitionsJobIntentService.
 */
class GeofenceBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Forwards the unchanged intent, so the service reads the geofencing event from it.
        GeofenceTransitionsJobIntentService.enqueueWork(context, intent)
    }
}
