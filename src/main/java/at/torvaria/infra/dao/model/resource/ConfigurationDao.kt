/*
 * Stores app settings and cached server data as JSON strings in the key-value configuration store
 * inherited from BaseConfigurationDao, with one key per kind of data. Each save serializes its
 * argument with the shared Gson instance and passes it to saveConfiguration under that key. Each
 * load reads getConfiguration for the same key and deserializes with kotson's reified fromJson, so
 * the declared return type picks the target type. Most loads throw DaoEmptyException when nothing
 * is stored, while the diversion-comment and camera-position loads return a NetworkBoundData that
 * marks the cache miss. A save and its load must share both the key constant and the type.
 */
package at.torvaria.infra.dao.model.resource

import at.torvaria.baselibrary.dao.model.config.MasterConfig
import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.baselibrary.databasemanager.BaseConfigurationDao
import at.torvaria.baselibrary.databasemanager.DaoEmptyException
import at.torvaria.baselibrary.oldcacheabletool.DataStatus
import at.torvaria.baselibrary.oldcacheabletool.LoadingStatus
import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData
import at.torvaria.infra.dao.model.mandator.Mandator
import at.torvaria.infra.dao.model.mandator.Pictogram
import at.torvaria.infra.dao.model.user.InfraUser
import at.torvaria.infra.dao.model.user.StatusCollection

import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.mapbox.mapboxsdk.camera.CameraPosition

/**
 * Adds no state of its own. Every read and write goes through the inherited store and the gson
 * passed to the base constructor.
 */
class ConfigurationDao(dao: BaseConfigurationDao.RoomDao, gson: Gson) : BaseConfigurationDao(dao, gson) {

    /********
     * General
     */
    companion object {
        /**
         * Each value is the storage key for one entry, so changing a string orphans data saved
         * under the old one. MOBILE_SIGNS_BUNDLE_KEY and MOBILE_SIGNS_BUNDLE hold the same string
         * and so address the same entry.
         */
        val APP_CONFIGURATION_KEY = "app_configuration"
        val MANDATOR_KEY = "mandator"
        val MASTER_CONFIG_KEY = "master_config"
        val PICTOGRAMS_KEY = "pictograms"
        val ICONS_KEY = "icons"
        val USER_KEY = "user"
        val PROTOCOL_COMMENTS_KEY = "protocol_comments"
        val ROADBLOCK_COMMENTS_KEY = "roadblock_comments"
        val ROADBLOCK_DIVERSION_COMMENTS_KEY = "roadblock_diversion_comments"
        val MOBILE_SIGNS_BUNDLE_KEY = "mobile_signs_bundle"
        val LAST_CAMERA_POSITION = "last_camera_position"
        val TASKS_FEATURECOLLECTION_KEY = "tasks_featurecollection_key"
        val LAST_CHANGED_SINCE = "last_changed_since"
        val COMPOSITE_ICON_IDS = "composite_icon_ids"
        val COMPOSITE_ICON_SVGS = "composite_icon_svgs"
        val TASK_COMPOSITE_ICON_IDS = "task_composite_icon_ids"
        val TASK_COMPOSITE_ICON_SVGS = "task_composite_icon_svgs"
        val MOBILE_SIGNS_BUNDLE = "mobile_signs_bundle"
        val STATUS_COLLECTIONS = "status_collections"
    }

    /**
     * App Configuration
     */

    fun saveAppConfiguration(configuration: AppConfiguration) {
        // A later save under the same key replaces the earlier value, so only the latest
        // configuration can be loaded.
        saveConfiguration(APP_CONFIGURATION_KEY, gson.toJson(configuration))
    }

    @Throws(DaoEmptyException::class)
    fun loadAppConfiguration(): AppConfiguration {
        // getConfiguration yields null when the key has no entry, and the elvis operator turns
        // that into DaoEmptyException. Callers must catch it on first start or after the entry is
        // removed.
        return getConfiguration(APP_CONFIGURATION_KEY)?.let { jsonString ->
            gson.fromJson(jsonString)
        } ?: throw DaoEmptyException("Empty Dao")
    }

    /**
     * Mandator
     */

    @Throws(DaoEmptyException::class)
    fun loadMandator(): Mandator {
        // The type argument for fromJson is inferred from the return type Mandator, so no explicit
        // type is needed.
        return getConfiguration(MANDATOR_KEY)
                ?.let { jsonString ->
                    gson.fromJson(jsonString)
                } ?: throw DaoEmptyException("Empty Dao")
    }

    fun saveMandator(mandator: Mandator) {
        saveConfiguration(MANDATOR_KEY, gson.toJson(mandator))
    }

    /**
     * Pictograms
     */

    @Throws(DaoEmptyException::class)
    fun loadPictograms(): Map<String, Pictogram> {
        // kotson builds a generic type token, so the map values come back as Pictogram objects
        // rather than untyped Gson maps.
        return getConfiguration(PICTOGRAMS_KEY)
                ?.let { gson.fromJson(it) }
                ?: throw DaoEmptyException("Empty Dao")
    }

    fun savePictograms(pictograms: Map<String, Pictogram>) {
        saveConfiguration(PICTOGRAMS_KEY, gson.toJson(pictograms))
    }

    /**
     * Icons
     */

    @Throws(DaoEmptyException::class)
    fun loadIcons(): List<Icon> {
        // An empty list that was saved loads as an empty list. Only an absent key throws.
        return getConfiguration(ICONS_KEY)
                ?.let { gson.fromJson(it) }
                ?: throw DaoEmptyException("Empty Dao")
    }

    fun saveIcons(icons: List<Icon>) {
        saveConfiguration(ICONS_KEY, gson.toJson(icons))
    }

    /**
     * Master Config
     */

    fun saveMasterConfig(masterConfig: MasterConfig) {
        saveConfiguration(MASTER_CONFIG_KEY, gson.toJson(masterConfig))
    }

    @Throws(DaoEmptyException::class)
    fun loadMasterConfig(): MasterConfig {
        return getConfiguration(MASTER_CONFIG_KEY)
                ?.let { jsonString ->
                    gson.fromJson(jsonString)
                }
                ?: throw DaoEmptyException("Empty Dao")
    }


    @Throws(DaoEmptyException::class)
    fun loadUser(): InfraUser {
        // Here the type argument is given explicitly, which yields the same result as inferring it
        // from the return type.
        return getConfiguration(USER_KEY)
                ?.let { gson.fromJson<InfraUser>(it) }
                ?: throw DaoEmptyException("Empty Dao")
    }

    fun saveUser(user: InfraUser) {
        saveConfiguration(USER_KEY, gson.toJson(user))
    }

    fun deleteUser() {
        // After this, loadUser throws DaoEmptyException until saveUser runs again.
        deleteConfiguration(USER_KEY)
    }


    fun saveProtocolComments(comments: List<String>) {
        saveConfiguration(PROTOCOL_COMMENTS_KEY, gson.toJson(comments))
    }

    @Throws(DaoEmptyException::class)
    fun loadProtocolComments(): List<String> {
        // Protocol, roadblock and diversion comments each have their own key, so saving one list
        // leaves the others unchanged.
        return getConfiguration(PROTOCOL_COMMENTS_KEY)
                ?.let { gson.fromJson(it) }
                ?: throw DaoEmptyException("Empty Dao")
    }


    fun saveRoadblockComments(comments: List<String>) {
        saveConfiguration(ROADBLOCK_COMMENTS_KEY, gson.toJson(comments))
    }

    @Throws(DaoEmptyException::class)
    fun loadRoadblockComments(): List<String> {
        return getConfiguration(ROADBLOCK_COMMENTS_KEY)
                ?.let { gson.fromJson(it) }
                ?: throw DaoEmptyException("Empty Dao")
    }

    fun saveDiversionComments(comments: List<String>) {
        saveConfiguration(ROADBLOCK_DIVERSION_COMMENTS_KEY, gson.toJson(comments))
    }

    /**
     * Suppresses deprecation warnings raised by the NetworkBoundData calls below.
     */
    @Suppress("DEPRECATION")
    fun loadDiversionComments(): NetworkBoundData<List<String>> {
        return getConfiguration(ROADBLOCK_DIVERSION_COMMENTS_KEY)
                ?.let {
                    // On a hit, the parsed list is wrapped as a success from the local cache
                    // instead of being returned bare.
                    NetworkBoundData.Factory.success(data = gson.fromJson(it), dataStatus = DataStatus.FROM_LOCAL_CACHE, loadingStatus = LoadingStatus.SUCCESS)
                }
                ?: NetworkBoundData(dataStatus = DataStatus.LOCAL_CACHE_NOT_AVAILABLE, loadingStatus = LoadingStatus.ERROR)
    }

    fun saveLastCameraPosition(cameraPosition: CameraPosition) {
        // Gson serializes the CameraPosition fields by reflection, and loadLastCameraPosition
        // rebuilds it the same way.
        saveConfiguration(LAST_CAMERA_POSITION, gson.toJson(cameraPosition))
    }

    @Suppress("DEPRECATION")
    fun loadLastCameraPosition(): NetworkBoundData<CameraPosition> {
        return getConfiguration(LAST_CAMERA_POSITION)
                ?.let {
                    // Follows the same hit and miss pattern as loadDiversionComments, but parses a
                    // CameraPosition.
                    NetworkBoundData.Factory.success(data = gson.fromJson(it), dataStatus = DataStatus.FROM_LOCAL_CACHE, loadingStatus = LoadingStatus.SUCCESS)
                }
                ?: NetworkBoundData(dataStatus = DataStatus.LOCAL_CACHE_NOT_AVAILABLE, loadingStatus = LoadingStatus.ERROR)
    }

    fun saveLastChangedSince(date: Long) {
        // A Long is stored as a plain JSON number, for example 1500 becomes the text 1500, and
        // loadLastChangedSince parses it back to 1500L.
        saveConfiguration(LAST_CHANGED_SINCE, gson.toJson(date))
    }

    @Throws(DaoEmptyException::class)
    fun loadLastChangedSince(): Long {
        return getConfiguration(LAST_CHANGED_SINCE)
                ?.let { gson.fromJson<Long>(it) }
                ?: throw DaoEmptyException("Empty Dao")
    }

    fun saveCompositeIconIds(iconIds: Map<Int, Int>) {
        // Gson writes map keys as JSON strings, so a map with 3 mapped to 7 is stored as {"3":7}.
        // The typed read in loadCompositeIconIds turns the key back into the Int 3.
        saveConfiguration(COMPOSITE_ICON_IDS, gson.toJson(iconIds))
    }

    @Throws(DaoEmptyException::class)
    fun loadCompositeIconIds(): Map<Int, Int> {
        return getConfiguration(COMPOSITE_ICON_IDS)
                ?.let { gson.fromJson(it) }
                ?: throw DaoEmptyException("Empty Dao")
    }

    fun saveCompositeIconSvgs(iconSvgs: Map<Int, String>) {
        // Uses the same Int key to string mapping as the ids map, under a separate key.
        saveConfiguration(COMPOSITE_ICON_SVGS, gson.toJson(iconSvgs))
    }

    @Throws(DaoEmptyException::class)
    fun loadCompositeIconSvgs(): Map<Int, String> {
        return getConfiguration(COMPOSITE_ICON_SVGS)
                ?.let { gson.fromJson(it) }
                ?: throw DaoEmptyException("Empty Dao")
    }


    fun saveTaskCompositeIconIds(iconIds: Map<Int, Int>) {
        // Task icon maps use their own keys, so saving them leaves the non-task composite icon
        // maps untouched, and the reverse also holds.
        saveConfiguration(TASK_COMPOSITE_ICON_IDS, gson.toJson(iconIds))
    }

    @Throws(DaoEmptyException::class)
    fun loadTaskCompositeIconIds(): Map<Int, Int> {
        return getConfiguration(TASK_COMPOSITE_ICON_IDS)
                ?.let { gson.fromJson(it) }
                ?: throw DaoEmptyException("Empty Dao")
    }

    fun saveTaskCompositeIconSvgs(iconSvgs: Map<Int, String>) {
        saveConfiguration(TASK_COMPOSITE_ICON_SVGS, gson.toJson(iconSvgs))
    }

    @Throws(DaoEmptyException::class)
    fun loadTaskCompositeIconSvgs(): Map<Int, String> {
        return getConfiguration(TASK_COMPOSITE_ICON_SVGS)
                ?.let { gson.fromJson(it) }
                ?: throw DaoEmptyException("Empty Dao")
    }

    fun saveStatusCollections(statusCollection: List<StatusCollection>) {
        // The whole list is stored as one JSON array, so each save replaces every previously
        // stored collection.
        saveConfiguration(STATUS_COLLECTIONS, gson.toJson(statusCollection))
    }

    @Throws(DaoEmptyException::class)
    fun loadStatusCollections(): List<StatusCollection> {
        return getConfiguration(STATUS_COLLECTIONS)
                ?.let { gson.fromJson(it) }
                ?: throw DaoEmptyException("Empty Dao")
    }
}
