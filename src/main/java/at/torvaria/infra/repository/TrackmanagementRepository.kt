/*
 * Loads the configuration and map data the app works with (the mandator, its pictograms, icons,
 * master configuration, a signs bundle and service objects), each through a session that either
 * calls one of three APIs or reads back what an earlier call stored. Every getter pairs a network
 * loader, which persists a successful body to ConfigurationDao, ServiceObjectDao or a file in the
 * app's files directory, with a local loader reading from the same store, and feeds its own Task
 * holder. Service objects are requested as changes since a stored timestamp and merged into the
 * stored set before saving. deleteLocalData clears the holders, stored entries and the bundle file
 * and resets that timestamp.
 */
package at.torvaria.infra.repository

import android.app.Application
import at.torvaria.baselibrary.dao.model.config.MasterConfig
import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.baselibrary.databasemanager.CacheInfoDao
import at.torvaria.baselibrary.databasemanager.DaoEmptyException
import at.torvaria.baselibrary.oldcacheabletool.CacheableLoggable
import at.torvaria.baselibrary.oldcacheabletool.CacheableRepository
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.mandator.Mandator
import at.torvaria.infra.dao.model.mandator.Pictogram
import at.torvaria.infra.dao.model.medium.Medium
import at.torvaria.infra.dao.model.medium.MediumType
import at.torvaria.infra.dao.model.resource.AppConfiguration
import at.torvaria.infra.dao.model.resource.ConfigurationDao
import at.torvaria.infra.dao.model.resource.ServiceObjectDao
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.dao.model.serviceobject.ServiceObjectChangedRequestBody
import at.torvaria.infra.dao.model.serviceobject.filterByLayer
import at.torvaria.infra.logger.AzureCacheableLogger
import at.torvaria.infra.repository.api.AppConfigApiService
import at.torvaria.infra.repository.api.ResourceApiService
import at.torvaria.infra.repository.api.TrackmanagementApiService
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
import com.github.salomonbrys.kotson.get
import com.google.gson.Gson
import com.google.gson.JsonArray
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import mu.KLogging
import retrofit2.HttpException
import retrofit2.awaitResponse

/**
 * Default for the language argument of the mandator, pictogram, icon, master-resource and
 * service-position getters.
 */
val DEFAULT_LANG = "de"

private const val ORGANISATION_METADATA_KEY = "organisation"

/**
 * The default handed to CacheableRepository equals 14 × 24 × 3,600,000 ms; the getters below set
 * the same figure, or 3 days for service positions, directly on their sessions rather than reading
 * this parameter.
 */
class TrackmanagementRepository(
  val resourceApi: ResourceApiService,
  val appConfigApi: AppConfigApiService,
  val trackmanagementApi: TrackmanagementApiService,
  val gson: Gson,
  val dao: ServiceObjectDao,
  val configDao: ConfigurationDao,
  val cacheInfoDao: CacheInfoDao,
  val application: Application,
  maxCacheAgeInMs: Long = 1209600000L // 14 days
) : CacheableRepository(maxCacheAgeInMs) {
  /**
   * Each repository instance creates its own logger, which the base class reaches through
   * loggerListener.
   */
  private var _logger = AzureCacheableLogger()

  override val loggerListener: CacheableLoggable
    get() = _logger

  /**
   * These holders are shared by every session of the matching getter: each call makes a fresh
   * SessionIdentifier, but results land in the same instance.
   */
  val serviceObjectsData: Task<List<ServiceObject>> = Task()

  val appConfiguration: Task<AppConfiguration> = Task()
  val masterResource: Task<MasterConfig> = Task()
  val mandator: Task<Mandator> = Task()
  val pictograms: Task<Map<String, Pictogram>> = Task()
  val icons: Task<List<Icon>> = Task()
  val mobileSignsBundle: Task<String> = Task()

  /**
   * Name of the file under application.filesDir that holds the signs bundle; the network loader
   * writes it, the local loader reads it and deleteLocalData removes it.
   */
  val SERVICE_OBJECT_SIGNS_BUNDLE_FILE_NAME = "service_object_signs_bundle.json"

  /**
   * Unlike the other getters, the bundle is kept as raw JSON text in a file rather than in
   * ConfigurationDao, while its cache date still goes through cacheInfoDao under
   * MOBILE_SIGNS_BUNDLE.
   */
  fun getMobileSignsBundle(): NetworkOrLocalStorageStrategy<String> {
    val mobileSignsBundleKey = ConfigurationDao.MOBILE_SIGNS_BUNDLE
    val storehouse = Storehouse.instance
    return NetworkOrLocalStorageSession(
      SessionIdentifier(),
      storehouse.context,
      mobileSignsBundle,
      AutoLogInfo(),
      storehouse.shOverseer,
      storehouse.pref
    )
      .assembling(object : StrategyHandler.NetworkOrLocalStorage<String> {
        override suspend fun loadFromNetwork(adapter: StorhouseAdapter<String>): NetworkResponse<out String> {
          val awaitResponse = trackmanagementApi.getMobileSignsBundle().awaitResponse()
          return if (awaitResponse.isSuccessful) {
            // The body is read as plain text without parsing, so whatever the server sends is
            // stored verbatim; string() consumes the body, so it is read only once here.
            val jsonString: String? = awaitResponse.body()?.string()
            if (jsonString != null) {
              // The cache date is stamped before the file is written, and both happen before the
              // success response is built.
              cacheInfoDao.saveCacheInfo(mobileSignsBundleKey)
              saveMobileSignsBundleToFile(jsonString, SERVICE_OBJECT_SIGNS_BUNDLE_FILE_NAME)
              return NetworkResponse(data = jsonString, loadingStatus = LoadingStatus.SUCCESS)
            } else {
              return Response.Factory.errorByNetwork(message = R.string.errorWhenLoadingAppConfiguration)
            }
          } else {
            Response.Factory.errorByNetwork(
              message = R.string.errorWhenLoadingAppConfiguration,
              error = StorehouseError.LoadFromNetworkFailed(HttpException(awaitResponse))
            )
          }
        }

        override suspend fun loadFromDao(adapter: StorhouseAdapter<String>): LocalStorageResponse<out String> {
          // When the file has never been written or has been deleted, this throws
          // DaoEmptyException instead of returning empty data.
          val mobileSignsBundleJson = loadMobileSignsBundleFromFile(SERVICE_OBJECT_SIGNS_BUNDLE_FILE_NAME)
          return LocalStorageResponse(data = mobileSignsBundleJson, loadingStatus = LoadingStatus.SUCCESS)
        }
      })
      .localCacheAge { cacheInfoDao.getCacheDate(mobileSignsBundleKey) }
      .setMaxCacheAgeInMs(1209600000L)
      .build()
  }

  /**
   * FileWriter opens the file in overwrite mode, so each successful fetch replaces the previous
   * bundle entirely; it encodes with the platform default charset, which FileReader also uses when
   * reading back.
   */
  private fun saveMobileSignsBundleToFile(mobileSignsBundle: String, fileName: String) {
    val file = File(application.filesDir, fileName)
    val writer = FileWriter(file)
    val bufferedWriter = BufferedWriter(writer)
    bufferedWriter.write(mobileSignsBundle)
    bufferedWriter.close()
  }

  /**
   * Reads line by line and appends a newline after each line, so line endings come back as LF and
   * a trailing newline is always added: a file holding a, CRLF, b returns a, LF, b, LF. An empty
   * file returns an empty string.
   */
  private fun loadMobileSignsBundleFromFile(name: String): String {
    val file = File(application.filesDir, name)
    if (!file.exists()) throw DaoEmptyException("Empty Dao")

    val reader = FileReader(file)
    val bufferedReader = BufferedReader(reader)
    val stringBuilder = StringBuilder()
    var line = bufferedReader.readLine()
    while (line != null) {
      stringBuilder.append(line).append("\n")
      line = bufferedReader.readLine()
    }

    bufferedReader.close()
    return stringBuilder.toString()
  }

  /**
   * A successful body is stored with saveMandator and its cache date stamped under MANDATOR_KEY,
   * which localCacheAge hands to the session together with the 14-day maximum.
   */
  fun getMandator(
    apiKey: String,
    language: String = DEFAULT_LANG
  ): NetworkOrLocalStorageStrategy<Mandator> {
    val mandatorKey = ConfigurationDao.MANDATOR_KEY
    val storehouse = Storehouse.instance
    return NetworkOrLocalStorageSession(
      SessionIdentifier(),
      storehouse.context,
      mandator,
      AutoLogInfo(),
      storehouse.shOverseer,
      storehouse.pref
    )
      .assembling(object : StrategyHandler.NetworkOrLocalStorage<Mandator> {
        override suspend fun loadFromNetwork(adapter: StorhouseAdapter<Mandator>): NetworkResponse<out Mandator> {
          val awaitResponse = resourceApi.loadMandatorConfig(apiKey, language).awaitResponse()
          return if (awaitResponse.isSuccessful) {
            val data = awaitResponse.body()
            // A successful status with a null body is reported as a network error, and in that
            // case no HttpException is attached.
            if (data != null) {
              cacheInfoDao.saveCacheInfo(mandatorKey)
              configDao.saveMandator(data)
              return NetworkResponse(data = data, loadingStatus = LoadingStatus.SUCCESS)
            } else {
              return Response.Factory.errorByNetwork(message = R.string.errorWhenLoadingAppConfiguration)
            }
          } else {
            // For a non-2xx status, the HttpException carries the status code into
            // StorehouseError.
            Response.Factory.errorByNetwork(
              message = R.string.errorWhenLoadingAppConfiguration,
              error = StorehouseError.LoadFromNetworkFailed(HttpException(awaitResponse))
            )
          }
        }

        override suspend fun loadFromDao(adapter: StorhouseAdapter<Mandator>): LocalStorageResponse<out Mandator> {
          val localData = configDao.loadMandator()
          return LocalStorageResponse(data = localData, loadingStatus = LoadingStatus.SUCCESS)
        }
      })
      .localCacheAge { cacheInfoDao.getCacheDate(mandatorKey) }
      .setMaxCacheAgeInMs(1209600000L)
      .build()
  }

  /**
   * Pictograms arrive as one map keyed by string and are stored whole with savePictograms, with
   * the cache date under PICTOGRAMS_KEY.
   */
  fun getPictograms(
    apiKey: String,
    language: String = DEFAULT_LANG
  ): NetworkOrLocalStorageStrategy<Map<String, Pictogram>> {
    val pictogramsKey = ConfigurationDao.PICTOGRAMS_KEY
    val storehouse = Storehouse.instance
    return NetworkOrLocalStorageSession(
      SessionIdentifier(),
      storehouse.context,
      pictograms,
      AutoLogInfo(),
      storehouse.shOverseer,
      storehouse.pref
    )
      .assembling(object : StrategyHandler.NetworkOrLocalStorage<Map<String, Pictogram>> {
        override suspend fun loadFromNetwork(adapter: StorhouseAdapter<Map<String, Pictogram>>): NetworkResponse<out Map<String, Pictogram>> {
          val awaitResponse =
            trackmanagementApi.getPictograms(apiKey, language).awaitResponse()
          return if (awaitResponse.isSuccessful) {
            val data: Map<String, Pictogram>? = awaitResponse.body()
            if (data != null) {
              cacheInfoDao.saveCacheInfo(pictogramsKey)
              configDao.savePictograms(data)
              return NetworkResponse(data = data, loadingStatus = LoadingStatus.SUCCESS)
            } else {
              return Response.Factory.errorByNetwork(message = R.string.errorWhenLoadingAppConfiguration)
            }
          } else {
            Response.Factory.errorByNetwork(
              message = R.string.errorWhenLoadingAppConfiguration,
              error = StorehouseError.LoadFromNetworkFailed(HttpException(awaitResponse))
            )
          }
        }

        override suspend fun loadFromDao(adapter: StorhouseAdapter<Map<String, Pictogram>>): LocalStorageResponse<out Map<String, Pictogram>> {
          val localData = configDao.loadPictograms()
          return LocalStorageResponse(data = localData, loadingStatus = LoadingStatus.SUCCESS)
        }
      })
      .localCacheAge { cacheInfoDao.getCacheDate(pictogramsKey) }
      .setMaxCacheAgeInMs(1209600000L)
      .build()
  }

  /**
   * Icons come from resourceApi.loadIcons and are stored whole with saveIcons, with the cache date
   * under ICONS_KEY; the local path returns whatever loadIcons yields.
   */
  fun getIcons(
    apiKey: String,
    language: String = DEFAULT_LANG
  ): NetworkOrLocalStorageStrategy<List<Icon>> {
    val iconsKey = ConfigurationDao.ICONS_KEY
    val storehouse = Storehouse.instance
    return NetworkOrLocalStorageSession(
      SessionIdentifier(),
      storehouse.context,
      icons,
      AutoLogInfo(),
      storehouse.shOverseer,
      storehouse.pref
    )
      .assembling(object : StrategyHandler.NetworkOrLocalStorage<List<Icon>> {
        override suspend fun loadFromNetwork(adapter: StorhouseAdapter<List<Icon>>): NetworkResponse<out List<Icon>> {
          val awaitResponse = resourceApi.loadIcons().awaitResponse()
          return if (awaitResponse.isSuccessful) {
            val data = awaitResponse.body()
            if (data != null) {
              cacheInfoDao.saveCacheInfo(iconsKey)
              configDao.saveIcons(data)
              return NetworkResponse(data = data, loadingStatus = LoadingStatus.SUCCESS)
            } else {
              return Response.Factory.errorByNetwork(message = R.string.errorWhenLoadingAppConfiguration)
            }
          } else {
            Response.Factory.errorByNetwork(
              message = R.string.errorWhenLoadingAppConfiguration,
              error = StorehouseError.LoadFromNetworkFailed(HttpException(awaitResponse))
            )
          }
        }

        override suspend fun loadFromDao(adapter: StorhouseAdapter<List<Icon>>): LocalStorageResponse<out List<Icon>> {
          val localData = configDao.loadIcons()
          return LocalStorageResponse(data = localData, loadingStatus = LoadingStatus.SUCCESS)
        }
      })
      .localCacheAge { cacheInfoDao.getCacheDate(iconsKey) }
      .setMaxCacheAgeInMs(1209600000L)
      .build()
  }

  /**
   * Loads the infrastructure master configuration for a mandator id and language from
   * appConfigApi.
   */
  fun getAppMasterResource(
    mandatorId: Int,
    language: String = DEFAULT_LANG
  ): NetworkOrLocalStorageStrategy<MasterConfig> {
    val masterConfigKey = ConfigurationDao.MASTER_CONFIG_KEY
    val storehouse = Storehouse.instance
    return NetworkOrLocalStorageSession(
      SessionIdentifier(),
      storehouse.context,
      masterResource,
      AutoLogInfo(),
      storehouse.shOverseer,
      storehouse.pref
    )
      .assembling(object : StrategyHandler.NetworkOrLocalStorage<MasterConfig> {
        override suspend fun loadFromNetwork(adapter: StorhouseAdapter<MasterConfig>): NetworkResponse<out MasterConfig> {
          val awaitResponse =
            appConfigApi.loadMandatorInfraConfig(mandatorId, language).awaitResponse()
          return if (awaitResponse.isSuccessful) {
            val data: MasterConfig? = awaitResponse.body()
            if (data != null) {
              // Roadblock, diversion and protocol comments are saved as their own entries first;
              // if one of these saves throws, saveMasterConfig is not reached.
              configDao.saveRoadblockComments(data.roadBlockComments)
              configDao.saveDiversionComments(data.diversionComments)
              configDao.saveProtocolComments(data.protocolComments)
              configDao.saveMasterConfig(data)
              return NetworkResponse(data = data, loadingStatus = LoadingStatus.SUCCESS)
            } else {
              return Response.Factory.errorByNetwork(message = R.string.errorWhenLoadingAppConfiguration)
            }
          } else {
            // This error response is built with the message only, so no HttpException or status
            // code is attached.
            Response.Factory.errorByNetwork(
              message = R.string.errorWhenLoadingAppConfiguration
            )
          }
        }

        override suspend fun loadFromDao(adapter: StorhouseAdapter<MasterConfig>): LocalStorageResponse<out MasterConfig> {
          val localData: MasterConfig? = configDao.loadMasterConfig()
          return LocalStorageResponse(data = localData, loadingStatus = LoadingStatus.SUCCESS)
        }
      })
      .localCacheAge { cacheInfoDao.getCacheDate(masterConfigKey) }
      .setMaxCacheAgeInMs(1209600000L)
      .build()
  }

  /**
   * The network path always reports SUCCESS, and a failed request surfaces instead as the
   * DaoEmptyException thrown by getServicePositionsChanged. No localCacheAge supplier is set, and
   * the maximum age is 3 × 86,400,000 = 259,200,000 ms.
   */
  fun getServicePositions(
    networkMode: NetworkMode = NetworkMode.Normal(),
    apiKey: String,
    layerIds: List<Int>,
    language: String = DEFAULT_LANG,
    ignoreLastChanged: Boolean = false
  ): NetworkOrLocalStorageStrategy<List<ServiceObject>> {
    val storehouse = Storehouse.instance
    return NetworkOrLocalStorageSession(
      SessionIdentifier(),
      storehouse.context,
      serviceObjectsData,
      AutoLogInfo(),
      storehouse.shOverseer,
      storehouse.pref
    )
      .assembling(object : StrategyHandler.NetworkOrLocalStorage<List<ServiceObject>> {
        override suspend fun loadFromNetwork(adapter: StorhouseAdapter<List<ServiceObject>>): NetworkResponse<out List<ServiceObject>> {
          val serviceObjectsChanged =
            getServicePositionsChanged(
              apiKey = apiKey,
              layerIds = layerIds,
              language = language,
              ignoreLastChanged = ignoreLastChanged
            )
          return NetworkResponse(data = serviceObjectsChanged, loadingStatus = LoadingStatus.SUCCESS)
        }

        override suspend fun loadFromDao(adapter: StorhouseAdapter<List<ServiceObject>>): LocalStorageResponse<out List<ServiceObject>> {
          // The local path filters by layerIds in the DAO, matching the layer filter applied to
          // the network result.
          val localData =
            dao.findAll(layerIds)
          return LocalStorageResponse(data = localData, loadingStatus = LoadingStatus.SUCCESS)
        }
      })
      .setMaxCacheAgeInMs(259200000L) // 3 days
      .useCacheIsPossible(false)
      .setNetworkMode(networkMode)
      .build()
  }

  private suspend fun getServicePositionsChanged(
    apiKey: String,
    layerIds: List<Int>,
    language: String,
    ignoreLastChanged: Boolean = false
  ): List<ServiceObject> {
    // A null lastChangedSince is sent when ignoreLastChanged is true; otherwise the timestamp
    // saved after the previous successful fetch is used.
    val lastChanged = if (ignoreLastChanged) null else configDao.loadLastChangedSince()
    val awaitResponse = trackmanagementApi.getServicePositionsChanged(
      ServiceObjectChangedRequestBody(
        apiKey = apiKey,
        language = language,
        lastChangedSince = lastChanged,
        false
      )
    ).awaitResponse()
    if (awaitResponse.isSuccessful) {
      val data = awaitResponse.body()!!

      // When features() returns null the collection is empty; a feature's images property becomes
      // Medium entries only when it is a JSON array, and null array elements are skipped.
      var collection = data.featureCollection.features()?.map { feature ->
        val firstImages = arrayListOf<Medium>()

        feature.getProperty("images")?.let { images ->
          if (images.isJsonArray) {
            (images as JsonArray).forEach { img ->
              img?.let {
                // The id, name, file and baseUrl fields are read from each image object, and every
                // entry is typed as an image.
                firstImages.add(
                  Medium(
                    id = it["id"].asInt,
                    name = it["name"].asString,
                    file = it["file"].asString,
                    baseUrl = it["baseUrl"].asString,
                    type = MediumType.Image
                  )
                )
              }
            }
          }
        }

        ServiceObject(
          feature = feature,
          mediums = firstImages
        )
      } ?: emptyList()
      // With ignoreLastChanged, the response is taken as the complete set and saved without
      // merging.
      if (ignoreLastChanged) {
        dao.saveAll(collection)
      } else {
        // For a change request, the objects stored so far are loaded through findAll with the
        // layer list [-1] and merged with the fresh ones.
        val storedServiceObjects = dao.findAll(listOf(-1)).toMutableList() ?: arrayListOf()
        // Fresh objects come first, so distinctBy on id keeps the fresh copy when both lists hold
        // the same id.
        val combinedServiceObjects = collection + storedServiceObjects
        val distinctServiceObjects: List<ServiceObject> = combinedServiceObjects.distinctBy { it.id }
        // Example: fresh [5 new], stored [5 old, 7, 9] and deletedIds [9] give [5 new, 7] after
        // the distinct and filter steps.
        val filteredServiceObjectsAndLayer =
          distinctServiceObjects.filter { serviceObject -> !data.deletedIds.contains(serviceObject.id) }
        collection = filteredServiceObjectsAndLayer
        dao.saveAll(collection)
      }
      // The server-supplied date is stored only after the save and becomes lastChangedSince for
      // the next change request.
      configDao.saveLastChangedSince(data.date)
      // The full merged set is saved, but only objects in the requested layers are returned.
      return collection.filterByLayer(layerIds)
    } else {
      // Any non-2xx reply throws here; nothing is saved and the stored timestamp stays unchanged,
      // so the next call sends the same lastChangedSince.
      throw DaoEmptyException("Empty Dao")
    }
  }

  /**
   * In-memory holders are cleared first, then the stored service objects, the configuration
   * entries and the signs bundle file.
   */
  fun deleteLocalData() {
    appConfiguration.delete()
    mandator.delete()
    masterResource.delete()
    pictograms.delete()
    icons.delete()
    serviceObjectsData.delete()

    dao.deleteAllServiceObjects()
    configDao.deleteConfiguration(ConfigurationDao.APP_CONFIGURATION_KEY)
    configDao.deleteConfiguration(ConfigurationDao.MANDATOR_KEY)
    configDao.deleteConfiguration(ConfigurationDao.MASTER_CONFIG_KEY)
    configDao.deleteConfiguration(ConfigurationDao.PICTOGRAMS_KEY)
    configDao.deleteConfiguration(ConfigurationDao.ICONS_KEY)
    deleteFile(SERVICE_OBJECT_SIGNS_BUNDLE_FILE_NAME)

    configDao.deleteConfiguration(ServiceObjectDao.CACHE_INFO_KEY)

    configDao.deleteConfiguration(ConfigurationDao.COMPOSITE_ICON_IDS)
    configDao.deleteConfiguration(ConfigurationDao.COMPOSITE_ICON_SVGS)
    // The change timestamp is set to 0 rather than removed, so it no longer holds the date from
    // the last sync.
    configDao.saveLastChangedSince(0L)
  }

  /**
   * File.delete returns false without throwing when the file does not exist, and that result is
   * ignored.
   */
  private fun deleteFile(name: String) {
    val file = File(application.filesDir, name)
    file.delete()
  }

  companion object : KLogging()
}
