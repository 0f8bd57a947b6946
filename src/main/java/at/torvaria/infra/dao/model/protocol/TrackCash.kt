/*
 * Keeps a bounded queue of recent locations, where addLocations appends each new fix and
 * pollLocations removes a given count from the head.
 */
package at.torvaria.infra.dao.model.protocol

import android.location.Location
import at.torvaria.infra.service.location.BackgroundLocationService
import java.util.concurrent.ConcurrentLinkedQueue

data class TrackCash(
    var locations: ConcurrentLinkedQueue<Location> = ConcurrentLinkedQueue()
) {
    fun addLocations(location: Location) {
        // Drop the oldest location once the cache is full
        if (locations.size > BackgroundLocationService.MAX_LOCATION) {
            locations.poll()
        }
        locations.add(location)
    }

    @Synchronized
    fun pollLocations(numberToBeRemoved: Int) {
        // Polling an empty queue does nothing, so larger counts just empty it.
        for (i in 0 until numberToBeRemoved) {
            locations.poll()
        }
    }
}
