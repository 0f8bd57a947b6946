/*
 * Provides the task list for one mandator by building a session that either fetches tasks from the
 * task-management API or reads the tasks already held by the local task DAO. A network fetch turns
 * each feature of the returned feature collection into a ContwiseTask, saves the whole list to the
 * DAO and then stamps a cache date under the tasks feature-collection key. The local path returns
 * whatever the DAO holds. Results of every session land in the shared tasksData holder, which
 * deleteLocalTasks clears together with the configuration entry for that same key. Lookups by id
 * or by search object go straight to the DAO without a session.
 */
package at.torvaria.infra.repository

import android.app.Application

import at.torvaria.baselibrary.databasemanager.CacheInfoDao
import at.torvaria.baselibrary.oldcacheabletool.CacheableLoggable
import at.torvaria.baselibrary.oldcacheabletool.CacheableRepository
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.resource.ConfigurationDao
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.dao.model.task.ContwiseTaskDao
import at.torvaria.infra.dao.model.task.TaskQueryBody
import at.torvaria.infra.dao.model.task.TaskSearch
import at.torvaria.infra.logger.AzureCacheableLogger
import at.torvaria.infra.repository.api.TaskmanagementApiService
import at.torvaria.library.storehouse.Storehouse
import at.torvaria.library.storehouse.StorhouseAdapter
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.error.StorehouseError
import at.torvaria.library.storehouse.logger.AutoLogInfo
import at.torvaria.library.storehouse.model.LoadingStatus
import at.torvaria.library.storehouse.model.LocalStorageResponse
import at.torvaria.library.storehouse.model.NetworkResponse
import at.torvaria.library.storehouse.model.Response
import at.torvaria.library.storehouse.session.NetworkOrLocalStorageSession
import at.torvaria.library.storehouse.session.SessionIdentifier
import at.torvaria.library.storehouse.strategy.NetworkMode
import at.torvaria.library.storehouse.strategy.NetworkOrLocalStorageStrategy
import at.torvaria.library.storehouse.task.Task

import com.google.gson.Gson

import retrofit2.HttpException
import retrofit2.awaitResponse

import mu.KLogging

private const val ORGANISATION_METADATA_KEY = "organisation"

/**
 * The default maximum cache age works out as 1000 × 60 × 60 × 24 × 14 = 1,209,600,000 ms and is
 * passed to CacheableRepository; getTasks sets its own maximum on each session instead.
 */
@Suppress("UnstableApiUsage", "EXPERIMENTAL_API_USAGE")
class TaskmanagementRepository(
    val trackmanagementApi: TaskmanagementApiService,
    val userRepository: UserRepository,
    val gson: Gson,
    val configDao: ConfigurationDao,
    val contwiseTaskDao: ContwiseTaskDao,
    val cacheInfoDao: CacheInfoDao,
    val application: Application,
    maxCacheAgeInMs: Long = 1000 * 60 * 60 * 24 * 14 // 14 days
) : CacheableRepository(maxCacheAgeInMs) {
    companion object : KLogging()

    /**
     * Each repository instance creates its own logger, which the base class reaches through
     * loggerListener.
     */
    private var _logger = AzureCacheableLogger()
    override val loggerListener: CacheableLoggable
        get() = _logger
    /**
     * Every session built by getTasks receives this same holder, and deleteLocalTasks clears it
     * through delete().
     */
    val tasksData: Task<List<ContwiseTask>> = Task()

    fun getTasksByIds(taskIds: List<Int>): List<ContwiseTask> {
        return contwiseTaskDao.findByIds(taskIds)
    }

    fun findTasksBySearch(search: TaskSearch) = contwiseTaskDao.findWithSearchObject(search)

    /**
     * Each call builds a new session; mandatorId only goes into the network request, while the
     * local path returns every stored task whatever its mandator.
     */
    fun getTasks(networkMode: NetworkMode = NetworkMode.Normal(), mandatorId: Int): NetworkOrLocalStorageStrategy<List<ContwiseTask>> {
        // This key is used both to stamp the cache date after a network save and to read that date
        // back through localCacheAge.
        val key = ConfigurationDao.TASKS_FEATURECOLLECTION_KEY
        val storehouse = Storehouse.instance

        return NetworkOrLocalStorageSession(
            SessionIdentifier(),
            storehouse.context,
            tasksData,
            AutoLogInfo(),
            storehouse.shOverseer,
            storehouse.pref
        )
            .assembling(object : StrategyHandler.NetworkOrLocalStorage<List<ContwiseTask>> {
                override suspend fun loadFromNetwork(adapter: StorhouseAdapter<List<ContwiseTask>>): NetworkResponse<out List<ContwiseTask>> {
                    // The request body is a default TaskQueryBody, so only the mandator id varies
                    // between calls.
                    val taskRequest = trackmanagementApi.getTasks(mandatorId, TaskQueryBody()).awaitResponse()

                    if (taskRequest.isSuccessful) {
                        val taskBody = taskRequest.body()!!

                        // features() can return null; that case falls through to the error
                        // response below rather than yielding an empty list.
                        val contwiseTasks = taskBody.featureCollection.features()?.map { ContwiseTask(feature = it) }

                        if (contwiseTasks != null) {
                            // The cache date is stamped only after saveAll has returned, so a
                            // stamped date follows a completed save.
                            contwiseTaskDao.saveAll(contwiseTasks)
                            cacheInfoDao.saveCacheInfo(key)

                            return NetworkResponse(contwiseTasks, LoadingStatus.SUCCESS)
                        }
                        return Response.errorByNetwork(R.string.errorWhenLoadingTasks)
                    }
                    // A non-2xx status is wrapped in an HttpException so the StorehouseError
                    // carries the HTTP status.
                    return Response.errorByNetwork(R.string.errorWhenLoadingTasks, StorehouseError.LoadFromNetworkFailed(HttpException(taskRequest)))
                }

                override suspend fun loadFromDao(adapter: StorhouseAdapter<List<ContwiseTask>>): LocalStorageResponse<out List<ContwiseTask>> {
                    val storedTask = contwiseTaskDao.findAll()

                    return LocalStorageResponse(data = storedTask, loadingStatus = LoadingStatus.SUCCESS)
                }
            })
            .localCacheAge { cacheInfoDao.getCacheDate(key) }
            // Stored tasks never expire, but the network is always tried first
            .setMaxCacheAgeInMs(Long.MAX_VALUE)
            .useCacheIsPossible(false)
            .setNetworkMode(networkMode)
            .build()
    }

    /**
     * Clears the in-memory holder and the configuration entry under the tasks key; rows written by
     * contwiseTaskDao.saveAll are not touched here.
     */
    fun deleteLocalTasks() {
        tasksData.delete()
        configDao.deleteConfiguration(ConfigurationDao.TASKS_FEATURECOLLECTION_KEY)
    }
}
