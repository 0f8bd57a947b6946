/*
 * Runs a service-object search and publishes the results as sorted LiveData, each with its
 * distance, a "new" flag, a layer name and a state icon. `create` fills the lateinit dependencies
 * on the activity-scoped instance, so it must run before any search. `findServiceObjectBySearch`
 * reads the DAO on the caller's thread. It then works in `viewModelScope`: it builds composite
 * icons from the configured icons, the mandator and that mandator's tasks, and posts the mapped
 * list.
 */
package at.torvaria.infra.view.search

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope

import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.infra.dao.model.mandator.Mandator
import at.torvaria.infra.dao.model.resource.ConfigurationDao
import at.torvaria.infra.dao.model.resource.ServiceObjectDao
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.dao.model.serviceobject.ServiceObjectSearch
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.repository.ProtocolRepository
import at.torvaria.infra.repository.TaskmanagementRepository
import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.service.util.icon.IconBuilder
import at.torvaria.infra.view.search.dto.ServiceObjectSearchDto
import at.torvaria.infra.view.util.IconManager
import at.torvaria.library.storehouse.model.Response
import at.torvaria.library.storehouse.strategy.NetworkMode

import kotlinx.coroutines.launch

class SearchViewModel : ViewModel() {

    lateinit var serviceObjectDao: ServiceObjectDao
    lateinit var compositeIconBuilder: IconBuilder
    lateinit var configurationDao: ConfigurationDao
    lateinit var userRepository: UserRepository
    lateinit var trackmanagementRepository: TrackmanagementRepository
    lateinit var iconManager: IconManager
    lateinit var protocolRepository: ProtocolRepository
    lateinit var taskmanagementRepository: TaskmanagementRepository
    /**
     * Replaced as a whole on each search. Uses `postValue` because it is written from inside a
     * coroutine.
     */
    val serviceObjects = MutableLiveData<List<ServiceObjectSearchDto>>()
    val defaultDistanceInM = 500

    companion object {
        fun create(
            activity: FragmentActivity,
            serviceObjectDao: ServiceObjectDao,
            protocolRepository: ProtocolRepository,
            userRepository: UserRepository,
            trackmanagementRepository: TrackmanagementRepository,
            configurationDao: ConfigurationDao,
            iconManager: IconManager,
            iconBuilder: IconBuilder,
            taskmanagementRepository: TaskmanagementRepository
        ): SearchViewModel {
            // `ViewModelProviders` returns the same instance for the same activity, so each call
            // overwrites the dependencies on that shared model.
            val model = ViewModelProviders.of(activity).get(SearchViewModel::class.java)
            model.serviceObjectDao = serviceObjectDao
            model.protocolRepository = protocolRepository
            model.userRepository = userRepository
            model.trackmanagementRepository = trackmanagementRepository
            model.configurationDao = configurationDao
            model.iconManager = iconManager
            model.compositeIconBuilder = iconBuilder
            model.taskmanagementRepository = taskmanagementRepository
            return model
        }
    }


    /**
     * Distance is filled only when both `currentPosition` and `maxDistance` are set, and the same
     * condition picks the sort. In that case `compareBy` puts null distances first, for example
     * objects with no nearest point. Otherwise the list is sorted by object name.
     */
    fun findServiceObjectBySearch(search: ServiceObjectSearch) {
        val list = serviceObjectDao.findWithSearchObject(search)
        val newSuids = protocolRepository.findAllNewServiceObjectIds()
        viewModelScope.launch {
            val compositeIcons = getBuiltIcons(list)
            val stateById = compositeIcons.first
            val iconNameByState = compositeIcons.second
            serviceObjects.postValue(list.map {
                val distance =
                    if (search.currentPosition != null && search.maxDistance != null)
                        it.getNearestPoint(search.currentPosition!!)
                            ?.distanceTo(search.currentPosition!!) else null
                // `state` is null when no icon was built for this id, for example when the icon
                // maps are empty. A null state then yields a null icon name for `createIcon`.
                val state = stateById[it.id]
                val iconName = iconNameByState[state]
                ServiceObjectSearchDto(
                    it,
                    distance,
                    newSuids.contains(it.id),
                    getLayerNameFromServiceobject(it), iconManager.createIcon(iconName)
                )
            }.sortedWith(if (search.currentPosition != null && search.maxDistance != null)
                compareBy { it.distance } else compareBy { it.obj.name }))
        }
    }

    /**
     * Returns null when there is no authenticated user or when no available layer has the object's
     * `layerId`. If several layers match, the first one wins.
     */
    private fun getLayerNameFromServiceobject(serviceObject: ServiceObject): String? {
        return userRepository.authenticatedUser.value?.data?.availableLayers?.firstOrNull { it.id == serviceObject.layerId }?.name

    }

    // Builds the composite icons for the given service objects; empty maps when no mandator is available.
    private suspend fun getBuiltIcons(serviceObjects: List<ServiceObject>):
            Pair<Map<Int, Int>, Map<Int, String>> =
        loadIcons().let { iconList ->
            loadMandator()?.let { mandator ->
                compositeIconBuilder.getCompositeIcons(
                    iconList,
                    mandator.svgIconConfig,
                    serviceObjects,
                    loadTasks(mandator.id).data ?: listOf()
                )
            }
        } ?: Pair(mapOf(), mapOf())


    /**
     * Any exception from the DAO is swallowed and becomes an empty list.
     */
    fun loadIcons(): List<Icon> = runCatching {
        configurationDao.loadIcons()
    }.getOrNull() ?: listOf()

    /**
     * Returns null on failure. `getBuiltIcons` then falls back to empty maps, so no object gets a
     * state icon.
     */
    fun loadMandator(): Mandator? = runCatching {
        configurationDao.loadMandator()
    }.getOrNull()

    /**
     * Suspends until the repository's async request completes. The response's `data` may be null.
     */
    suspend fun loadTasks(mandatorId: Int): Response<out List<ContwiseTask>> {
        return taskmanagementRepository.getTasks(NetworkMode.Normal(), mandatorId)
            .async()
            .await()
    }

}
