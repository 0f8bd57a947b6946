/*
 * Looks up one protocol collection, fetches the protocols it references, and publishes them
 * through the protocolList LiveData. create returns the activity-scoped instance and sets its
 * repository, which must happen before loadProtocolsFromCollection is called, because the
 * repository is lateinit.
 */
package at.torvaria.infra.viewcontroller.protocol

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.infra.repository.ProtocolRepository

class ProtocolListResultViewModel: ViewModel() {
    val protocolList = MutableLiveData<List<Protocol>>()

    lateinit var protocolRepository: ProtocolRepository

    companion object {
        /**
         * Factory method for obtaining the ProtocolListResultViewModel of the
         * given [FragmentActivity] and setting its repository.
         */
        fun create(activity: FragmentActivity, protocolRepository: ProtocolRepository): ProtocolListResultViewModel {
            // Repeated calls for the same activity return the same instance, and the repository is
            // reassigned on each call.
            val provider = ViewModelProviders.of(activity)
            return provider.get(ProtocolListResultViewModel::class.java)
                    .apply {
                        this.protocolRepository = protocolRepository
                    }
        }
    }


    /**
     * Posts only a non-empty result. An unknown collection, a collection without protocol ids, or
     * an empty lookup all return an empty list and leave protocolList at its previous value.
     */
    fun loadProtocolsFromCollection(protocolCollectionId: Int): List<Protocol> {
        val collection = protocolRepository.findProtocolCollectionById(protocolCollectionId)
        val protocols = collection?.let {
            // The repository is not queried when the collection lists no ids.
            if (!collection.protocolIds.isEmpty()) {
                protocolRepository.findProtocolsByIds(collection.protocolIds)
            } else {
                null
            }
        }

        if (protocols != null) {
            if (protocols.isNotEmpty()) {
                // postValue lets this run off the main thread; observers receive the value later
                // on the main thread.
                protocolList.postValue(protocols)
                return protocols
            } else {
                return listOf()
            }
        } else {
            return listOf()
        }
    }


}
