/*
 * Wraps the push server's endpoints in Storehouse strategies, each built around an anonymous
 * handler and returned unrun. The five registration and topic methods share one shape: build a
 * request from the constructor's deviceId and appName plus the per-call token, topics or data,
 * await the Retrofit response, and return either success with the body or a network error wrapping
 * an HttpException. getMessage adds a local fallback. A successful fetch writes the message
 * archive and its cache date through the two DAOs and records the query, and the next call reads
 * that record to pick its allowed cache age.
 */
package at.torvaria.contwisepushlibrary.repository

import android.text.format.DateUtils
import android.util.Log
import at.torvaria.contwisepushlibrary.R
import at.torvaria.contwisepushlibrary.dao.ConfigurationDao
import at.torvaria.contwisepushlibrary.dao.DaoEmptyException
import at.torvaria.baselibrary.databasemanager.CacheInfoDao
import at.torvaria.contwisepushlibrary.dao.model.PushNotificationMessage
import at.torvaria.contwisepushlibrary.dao.model.PushNotificationMultibleServerRequest
import at.torvaria.contwisepushlibrary.dao.model.PushNotificationSearchMessageRequest
import at.torvaria.contwisepushlibrary.dao.model.PushNotificationServerRequest
import at.torvaria.contwisepushlibrary.dao.model.PushNotificationServerResponce
import at.torvaria.contwisepushlibrary.repository.api.PushNotificationServerApiService
import at.torvaria.library.storehouse.Storehouse
import at.torvaria.library.storehouse.StorhouseAdapter
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.error.StorehouseError
import at.torvaria.library.storehouse.model.LocalStorageResponse
import at.torvaria.library.storehouse.model.NetworkResponse
import at.torvaria.library.storehouse.model.Response
import at.torvaria.library.storehouse.strategy.NetworkMode
import at.torvaria.library.storehouse.strategy.NetworkOrLocalStorageStrategy
import at.torvaria.library.storehouse.strategy.NetworkStrategy
import at.torvaria.library.storehouse.task.Task
import retrofit2.HttpException
import retrofit2.awaitResponse

/**
 * deviceId and appName are fixed per instance and go into every request this class builds, so one
 * instance speaks for exactly one device and app.
 */
class PushNotificationServerRepository(
        private val storehouse: Storehouse,
        private val pushNotificationApi: PushNotificationServerApiService,
        private val configDao: ConfigurationDao,
        private val cacheInfoDao: CacheInfoDao,
        private val appName: String,
        private val deviceId: String
)
{
    /**
     * Passed to every getMessage strategy, so each message load publishes into this same Task.
     * Replacing it only affects strategies built afterwards.
     */
    var messageLiveData:Task<ArrayList<PushNotificationMessage>> = Task<ArrayList<PushNotificationMessage>>()

    @Volatile
    private var lastMessageQuery: List<Any>? = null

    init
    {
        // Logs the device id at info level each time an instance is created.
        Log.i("DeviceId", deviceId)
    }

    /**
     * Leaves the request's fourth and fifth slots null and sends the optional data map in the
     * sixth. A 2xx reply with no body is treated as an error, like any non-2xx status.
     */
    fun register(deviceToken:String, data: Map<String, Any>?) : NetworkStrategy<PushNotificationServerResponce> {
        return storehouse.getNetwork<PushNotificationServerResponce>().assembling(object : StrategyHandler.Network<PushNotificationServerResponce>{
            override suspend fun loadFromNetwork(adapter: StorhouseAdapter<PushNotificationServerResponce>): NetworkResponse<PushNotificationServerResponce> {
                val request = PushNotificationServerRequest(PushNotificationServerRequest.Request(deviceId, deviceToken, appName, null, null, data))
                val response = pushNotificationApi.register(request).awaitResponse()
                // Runs after the call returns, whatever its outcome, and logs the raw device
                // token.
                Log.i("register(deviceToken", deviceToken)
                if (response.isSuccessful && response.body() != null) {
                    return Response.Factory.success(response.body()!!);
                }
                // Any failed or empty reply maps to the generalErrorInfo message, with the HTTP
                // response kept inside the wrapped HttpException.
                return Response.Factory.errorByNetwork(R.string.generalErrorInfo, StorehouseError.LoadFromNetworkFailed(HttpException(response)))
            }
        }).build()
    }

    /**
     * Sends only deviceId and appName; the token, topic and data slots are all null.
     */
    fun remove() : NetworkStrategy<PushNotificationServerResponce> {
        return storehouse.getNetwork<PushNotificationServerResponce>().assembling(object : StrategyHandler.Network<PushNotificationServerResponce>{
            override suspend fun loadFromNetwork(adapter: StorhouseAdapter<PushNotificationServerResponce>): NetworkResponse<PushNotificationServerResponce> {
                val request = PushNotificationServerRequest(PushNotificationServerRequest.Request(deviceId, null, appName, null, null, null))
                val response = pushNotificationApi.remove(request).awaitResponse()
                if (response.isSuccessful && response.body() != null) {
                    return Response.Factory.success(response.body()!!);
                }
                return Response.Factory.errorByNetwork(R.string.generalErrorInfo, StorehouseError.LoadFromNetworkFailed(HttpException(response)))
            }
        }).build()
    }

    /**
     * topicName goes into the fifth slot unchanged, null included.
     */
    fun subscribeToTopic(deviceToken:String, topicName: String?) : NetworkStrategy<PushNotificationServerResponce> {
        return storehouse.getNetwork<PushNotificationServerResponce>().assembling(object : StrategyHandler.Network<PushNotificationServerResponce>{
            override suspend fun loadFromNetwork(adapter: StorhouseAdapter<PushNotificationServerResponce>): NetworkResponse<PushNotificationServerResponce> {
                val request = PushNotificationServerRequest(PushNotificationServerRequest.Request(deviceId, deviceToken, appName, null, topicName, null))
                val response = pushNotificationApi.subscribeToTopic(request).awaitResponse()
                if (response.isSuccessful && response.body() != null) {
                    return Response.Factory.success(response.body()!!);
                }
                return Response.Factory.errorByNetwork(R.string.generalErrorInfo, StorehouseError.LoadFromNetworkFailed(HttpException(response)))
            }
        }).build()
    }

    /**
     * Builds the same request as subscribeToTopic; only the endpoint differs.
     */
    fun unsubscribeFromTopic(deviceToken:String,topicName: String?): NetworkStrategy<PushNotificationServerResponce> {
        return storehouse.getNetwork<PushNotificationServerResponce>().assembling(object : StrategyHandler.Network<PushNotificationServerResponce>{
            override suspend fun loadFromNetwork(adapter: StorhouseAdapter<PushNotificationServerResponce>): NetworkResponse<PushNotificationServerResponce> {
                val request = PushNotificationServerRequest(PushNotificationServerRequest.Request(deviceId,deviceToken, appName, null, topicName, null))
                val response = pushNotificationApi.unsubscribeFromTopic(request).awaitResponse()
                if (response.isSuccessful && response.body() != null) {
                    return Response.Factory.success(response.body()!!);
                }
                return Response.Factory.errorByNetwork(R.string.generalErrorInfo, StorehouseError.LoadFromNetworkFailed(HttpException(response)))
            }
        }).build()
    }

    /**
     * Uses the multi-topic request type, whose fifth slot takes the whole list; a null list is
     * passed through as it is.
     */
    fun unsubscribeMultibleTopic(deviceToken:String,topicNames: List<String>?): NetworkStrategy<PushNotificationServerResponce> {
        return storehouse.getNetwork<PushNotificationServerResponce>().assembling(object : StrategyHandler.Network<PushNotificationServerResponce>{
            override suspend fun loadFromNetwork(adapter: StorhouseAdapter<PushNotificationServerResponce>): NetworkResponse<PushNotificationServerResponce> {
                val request = PushNotificationMultibleServerRequest(PushNotificationMultibleServerRequest.Request(deviceId,deviceToken, appName, null, topicNames, null))
                val response = pushNotificationApi.unsubscribeMultibleTopic(request).awaitResponse()
                if (response.isSuccessful && response.body() != null) {
                    return Response.Factory.success(response.body()!!);
                }
                return Response.Factory.errorByNetwork(R.string.generalErrorInfo, StorehouseError.LoadFromNetworkFailed(HttpException(response)))
            }
        }).build()
    }

    /**
     * Mirrors unsubscribeMultibleTopic with the same request, sent to the subscribe endpoint.
     */
    fun subscribeMultibleTopic(deviceToken:String,topicNames: List<String>?): NetworkStrategy<PushNotificationServerResponce> {
        return storehouse.getNetwork<PushNotificationServerResponce>().assembling(object : StrategyHandler.Network<PushNotificationServerResponce>{
            override suspend fun loadFromNetwork(adapter: StorhouseAdapter<PushNotificationServerResponce>): NetworkResponse<PushNotificationServerResponce> {
                val request = PushNotificationMultibleServerRequest(PushNotificationMultibleServerRequest.Request(deviceId,deviceToken, appName, null, topicNames, null))
                val response = pushNotificationApi.subscribeMultibleTopic(request).awaitResponse()
                if (response.isSuccessful && response.body() != null) {
                    return Response.Factory.success(response.body()!!);
                }
                return Response.Factory.errorByNetwork(R.string.generalErrorInfo, StorehouseError.LoadFromNetworkFailed(HttpException(response)))
            }
        }).build()
    }

    /**
     * Loads messages through a network-or-local-storage session bound to messageLiveData, so every
     * call publishes into the same Task. The cached archive is keyed only by MESSAGE, not by
     * appId, topics, limit or time range, so the cache counts as fresh only for the query that
     * last stored it. The range's end is left out of that query, as callers pass the current time.
     */
    fun getMessage(networkMode: NetworkMode = NetworkMode.Normal(),appId:Int,topicNames:ArrayList<String>,limit:Int,from:Long,to:Long):NetworkOrLocalStorageStrategy<ArrayList<PushNotificationMessage>>
    {
        // One key for the cache date, read by localCacheAge and written on each successful fetch.
        val cacheKey = ConfigurationDao.CacheInfoKey.MESSAGE
        // topicNames is copied so that later changes to the caller's list cannot alter this
        // snapshot. List equality compares elements, so (3, ["news"], 20, 1000) equals a later
        // snapshot with the same values even when `to` differs.
        val query = listOf<Any>(appId, ArrayList(topicNames), limit, from)
        return Storehouse.instance.getNetworkOrLocalStorage(messageLiveData)
                .assembling(object : StrategyHandler.NetworkOrLocalStorage<ArrayList<PushNotificationMessage>>{

                    // Unlike the snapshot, the network request carries the full range, including
                    // `to`.
                    override suspend fun loadFromNetwork(adapter: StorhouseAdapter<ArrayList<PushNotificationMessage>>): NetworkResponse<ArrayList<PushNotificationMessage>> {
                        val response = pushNotificationApi.getMessage(PushNotificationSearchMessageRequest(PushNotificationSearchMessageRequest.Request(appId,topicNames,limit,from,to))).awaitResponse()
                        if (response.isSuccessful && response.body() != null) {
                            val messages = response.body()!!
                            // The cache date, the archive and the query record are written only
                            // here, after a successful body. A failed fetch therefore leaves the
                            // previous archive, date and lastMessageQuery untouched.
                            cacheInfoDao.saveCacheInfo(cacheKey);
                            configDao.saveMessageArchiv(messages)
                            // Set only after both writes, so a matching later query is allowed to
                            // trust the archive just stored.
                            lastMessageQuery = query
                            return Response.Factory.success(messages)
                        }
                        // Message loads report generalLoadDataErrorInfo rather than the
                        // generalErrorInfo used by the other methods.
                        return Response.Factory.errorByNetwork(R.string.generalLoadDataErrorInfo,StorehouseError.LoadFromNetworkFailed(HttpException(response)))
                    }

                    // Returns whatever archive was last saved, whichever query stored it.
                    // DaoEmptyException is declared here and is not caught inside this handler.
                    @Throws(DaoEmptyException::class)
                    override suspend fun loadFromDao(adapter: StorhouseAdapter<ArrayList<PushNotificationMessage>>): LocalStorageResponse<ArrayList<PushNotificationMessage>> {
                        return Response.Factory.localStorage(configDao.loadMessageArchiv())
                    }
                })
                .localCacheAge { cacheInfoDao.getCacheDate(cacheKey) }
                .setMaxCacheAgeInMs(if (query == lastMessageQuery) 1 * DateUtils.HOUR_IN_MILLIS else 0L)
                .setNetworkMode(networkMode)
                .build();
    }

}
