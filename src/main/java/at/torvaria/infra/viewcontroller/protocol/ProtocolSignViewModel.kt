/*
 * Gives a protocol signing screen the mobile signs bundle from the track management repository.
 * create gets the instance scoped to the activity and calls init, which must run before
 * getMobileSignsBundle reads the lateinit repository.
 */
package at.torvaria.infra.viewcontroller.protocol

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.library.storehouse.model.Response

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

class ProtocolSignViewModel : ViewModel() {
    lateinit var trackmanagementRepository: TrackmanagementRepository

    /**
     * Starts the repository request in the scope the caller passes and returns its Deferred for
     * the caller to await.
     */
    suspend fun getMobileSignsBundle(scope: CoroutineScope): Deferred<Response<out String>> {
        return trackmanagementRepository.getMobileSignsBundle().async(scope)
    }

    fun init(trackmanagementRepository: TrackmanagementRepository) {
        this.trackmanagementRepository = trackmanagementRepository
    }

    companion object {
        fun create(
                activity: FragmentActivity,
                trackmanagementRepository: TrackmanagementRepository
        ): ProtocolSignViewModel {
            // Repeated calls for one activity return the same instance, and init replaces its
            // repository each time.
            val model = ViewModelProviders
                    .of(activity)
                    .get(ProtocolSignViewModel::class.java)
            model.init(trackmanagementRepository)
            return model
        }
    }


}
