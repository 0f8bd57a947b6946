/*
 * Wraps the app's login and account endpoints in Storehouse strategies that callers build now and
 * run later. Each method assembles a handler whose suspend loadFromNetwork awaits a Retrofit call.
 * A success becomes a network response; a failure becomes an error response that carries a string
 * resource and the HttpException. authenticate and getStatusCollection also supply loadFromDao, so
 * their strategies can answer from ConfigurationDao, and they share the authenticatedUser and
 * statusCollections tasks that deleteLocalUser clears. Network successes write side state as they
 * go: API keys and partner company name to preferences, the user and collections to the database.
 */
package at.torvaria.infra.repository

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import at.torvaria.baselibrary.databasemanager.CacheInfoDao
import at.torvaria.baselibrary.databasemanager.DaoEmptyException
import at.torvaria.baselibrary.oldcacheabletool.CacheableLoggable
import at.torvaria.baselibrary.oldcacheabletool.CacheableRepository
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.resource.ConfigurationDao
import at.torvaria.infra.dao.model.resource.ServiceObjectDao
import at.torvaria.infra.dao.model.user.InfraUser
import at.torvaria.infra.dao.model.user.InfraUserBody
import at.torvaria.infra.dao.model.user.ResetPasswordBody
import at.torvaria.infra.dao.model.user.ResetPasswordErrorKey
import at.torvaria.infra.dao.model.user.ResetPasswordErrorResponse
import at.torvaria.infra.dao.model.user.StatusCollection
import at.torvaria.infra.logger.AzureCacheableLogger
import at.torvaria.infra.repository.api.AuthenticationApiService
import at.torvaria.infra.repository.api.LoginAuthenticationApiService
import at.torvaria.library.storehouse.Storehouse
import at.torvaria.library.storehouse.StorhouseAdapter
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.error.StorehouseError.LoadFromNetworkFailed
import at.torvaria.library.storehouse.model.LocalStorageResponse
import at.torvaria.library.storehouse.model.NetworkResponse
import at.torvaria.library.storehouse.model.Response
import at.torvaria.library.storehouse.strategy.NetworkMode
import at.torvaria.library.storehouse.strategy.NetworkMode.Normal
import at.torvaria.library.storehouse.strategy.NetworkOrLocalStorageStrategy
import at.torvaria.library.storehouse.strategy.NetworkStrategy
import at.torvaria.library.storehouse.task.Task
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import retrofit2.HttpException
import retrofit2.awaitResponse
import java.util.Locale

/**
 * The largest Long is handed to CacheableRepository, and the user and status collection strategies
 * below set the same value as their maximum cache age in milliseconds.
 */
class UserRepository(
    val configurationDao: ConfigurationDao,
    val serviceObjectDao: ServiceObjectDao,
    val cacheInfoDao: CacheInfoDao,
    val apiService: AuthenticationApiService,
    val context: Context,
    val loginApiService: LoginAuthenticationApiService,
    var sharedPreferences: SharedPreferences
) : CacheableRepository(Long.MAX_VALUE) {

    /**
     * Gives the base class its logging listener; the getter reads _logger on each access, so
     * replacing _logger changes what the base class logs to.
     */
    override val loggerListener: CacheableLoggable
        get() = _logger

    private var _logger = AzureCacheableLogger()

    companion object {
        // Preferences
        val PREF_NEW_LOGIN = "newLogin"
        // These keys are shared with the rest of the app through SharedPreferences; username and
        // password are read by getUsernameAndPassword and both are cleared by deleteLocalUser.
        val PREF_KEY_USERNAME = "username"
        val PREF_KEY_PASSWORD = "password"
        val PREF_SHOW_BACKEND_WAYS = "showBackendWays"
        val PREF_USE_TEST_SERVER = "useTestServer"
        val PREF_MAX_IMAGE_SIZE = "maxImageSize"
        val PREF_SELECTED_LAYER = "selectedLayer"
        val PREF_SELECTED_DIRECTIONS = "selectDirections"
        val PREF_ENABLED_AUTO_ROUTING = "autoRoutingEnabled"
        val PREF_TRACKMANAGEMENT_CLOSURE = "trackmanagementClosure"
        val PEEF_SELECTED_MAP_LAYER = "selectedMapLayer"
        val PREF_MANGEMENT_ENABLE = "trackManagementEnabled"
        val PREF_HAS_POINTED_LONGPRESS_HINT = "hasPointedLongpressHint"
        // Holds the value authenticateJWT sends alongside the credentials; if it was never stored,
        // the !! in that call throws a NullPointerException before any request is made.
        val PREF_LOGIN_WITH = "loginWith"
        // Besides naming a preference, this string is the key looked up in the JWT response bodies
        // of all three JWT methods.
        val PREF_KEY_JWT = "jwt"
        val PREF_REQUEST_BUNDLE_ID = "requestBundleId"
        // Read by authenticateJWTNaf and authenticateJWTDav as their only request input, and
        // cleared in deleteLocalUser.
        val PREF_KEY_ACCESS_TOKEN = "accessToken"
        val PREF_KEY_IS_DEVELOPER_MODE_ACTIVE = "isDeveloperModeActive"
        val PREF_UNIQUE_ID = "uniqueId"
        val PREF_SELECTED_MEMBER_GROUP = "selectedMemberGroup"
        val PREF_TOGGLE_PROTOCOLCOLLECTION = "toggleProtocolcollection"
        val PREF_SELECTED_LAYER_LIST = "selectedLayerList"
        val PREF_BASE_URL = "baseUrl"
        val PREF_REQUESTED_BACKGROUND_LOCATION = "requestedBackgroundLocation"
        val PREF_SHOW_TASKS_LAYER = "showTasksLayer"
        val PREF_DATA_VERSION_NUMBER = "dataVersionNumber"
        val PREF_PUSH_TOPICS_SET = "pushTopicsSet"
        // Both API keys are filled from the mandator keys of the user returned by authenticate and
        // nulled again in deleteLocalUser.
        val PREF_API_KEY = "apiKey"
        val PREF_EDIT_API_KEY = "editApiKey"
        // Written by getStatusCollection from the size of the loaded list and cleared in
        // deleteLocalUser.
        val PREF_PARTNER_COMPANY_NAME = "partnerCompanyName"
        val PREF_PARTNER_COMPANY_TOKEN = "partnerCompanyToken"
        val PREF_CAN_ROTATE_MAP = "canRotateMap"
    }

    /** [authenticatedUser] caches the authenticated user object. **/
    val authenticatedUser = Task<InfraUser>()

    /** [statusCollections] caches the status collection objects. **/
    val statusCollections = Task<List<StatusCollection>>()

    /**
     * Checks if the JWT is still valid
     */
    fun checkJWTExpired() : NetworkStrategy<InfraUser> {
        // Network-only strategy with no task and no local fallback, so each run calls the backend
        // and nothing is stored.
        return Storehouse.instance.getNetwork<InfraUser>()
            .assembling(object : StrategyHandler.Network<InfraUser> {
                override suspend fun loadFromNetwork(adapter: StorhouseAdapter<InfraUser>): NetworkResponse<out InfraUser> {
                    with(
                        apiService.authenticate()
                            .awaitResponse()
                    ) {
                        // The && short-circuits, so body() is dereferenced only on a 2xx response;
                        // a 2xx whose user has isValid false still takes the error path with the
                        // please-authenticate message.
                        return if (this.isSuccessful && body()!!.isValid) {
                            Response.Factory.fromNetwork(body()!!)
                        } else {
                            Response.Factory.errorByNetwork(
                                R.string.pleaseAuthenticateForUsingApp,
                                LoadFromNetworkFailed(HttpException(this))
                            )
                        }
                    }
                }
            })
            .build()
    }

    /**
     * [authenticate] authenticates the user against the backend.
     *
     * The mandator API keys are stored to the [SharedPreferences] and the user, together with
     * the given credentials, is stored locally to the Database.
     *
     * @param username as String
     * @param password as String
     * @return strategy delivering the [InfraUser]
     */
    fun authenticate(
        username: String?,
        password: String?,
        networkMode: NetworkMode = Normal()
    ): NetworkOrLocalStorageStrategy<InfraUser> {
        // Bound to authenticatedUser, so the strategy works with the same task object that
        // deleteLocalUser later deletes.
        return Storehouse.instance.getNetworkOrLocalStorage<InfraUser>(authenticatedUser)
            .assembling(object : StrategyHandler.NetworkOrLocalStorage<InfraUser> {
                override suspend fun loadFromNetwork(adapter: StorhouseAdapter<InfraUser>): NetworkResponse<out InfraUser> {
                    with(
                        apiService.authenticate()
                            .awaitResponse()
                    ) {
                        return if (this.isSuccessful && body()!!.isValid) {
                            // Inside with, the bare names username and password resolve to the
                            // function parameters rather than the InfraUser properties, because
                            // Kotlin prefers local names over members of an implicit receiver; the
                            // given credentials are therefore set on the returned user before it
                            // is saved.
                            with(body()!!) {
                                this.username = username
                                this.password = password
                                // Save instances to Shared Preferences
                                sharedPreferences.edit()
                                    .putString(PREF_EDIT_API_KEY, this.mandatorEditApiKey)
                                    .apply()

                                // Each key goes through its own edit, and apply writes it to
                                // memory at once and to disk in the background, so neither write
                                // blocks this coroutine.
                                sharedPreferences.edit()
                                    .putString(PREF_API_KEY, this.mandatorApiKey)
                                    .apply()
                                // Save instance to local database
                                configurationDao.saveUser(this)
                                // The user is saved before it is returned, so a later loadFromDao
                                // can compare against these same credentials.
                                Response.Factory.fromNetwork(this)
                            }
                        } else {
                            Response.Factory.errorByNetwork(
                                R.string.invalidUsernameOrPassword,
                                LoadFromNetworkFailed(HttpException(this))
                            )
                        }
                    }
                }

                @Throws(DaoEmptyException::class)
                override suspend fun loadFromDao(adapter: StorhouseAdapter<InfraUser>): LocalStorageResponse<out InfraUser> {
                    // loadUser is expected to raise DaoEmptyException when no user is stored, as
                    // the annotation declares. Comparison uses String equality on nullable values,
                    // so stored "u1"/"p1" against a call with "u1"/"p2" fails on the password and
                    // yields errorByLocalCache; a null argument matches only a null stored field.
                    val usernameDB = configurationDao.loadUser()
                    return if(usernameDB.username!=username || usernameDB.password!=password) Response.Factory.errorByLocalCache()
                    else Response.Factory.fromLocalStorage(usernameDB)
                }
            })
            .localCacheAge { cacheInfoDao.getCacheDate(ConfigurationDao.USER_KEY) }
            .setMaxCacheAgeInMs(Long.MAX_VALUE)
            .setNetworkMode(networkMode)
            .build()
    }

    /**
     * Requests a JWT for the given credentials, using the login provider stored in the preferences.
     */
    fun authenticateJWT(
        username: String,
        password: String
    ): NetworkStrategy<String> {
        // Unlike authenticate, this saves nothing and has no cache, so callers must persist the
        // returned JWT themselves.
        return Storehouse.instance.getNetwork<String>()
            .assembling(object : StrategyHandler.Network<String> {
                override suspend fun loadFromNetwork(adapter: StorhouseAdapter<String>): NetworkResponse<out String> {
                    // The provider value is read from the default preferences on every run, not
                    // from the injected sharedPreferences field.
                    with(
                        loginApiService.authenticateJWT(
                            InfraUserBody(username,password),
                            PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_LOGIN_WITH, null)!!
                        ).awaitResponse()
                    ) {
                        return if (this.isSuccessful) {
                            body()!!.let {

                                // The body is looked up by the "jwt" key; a successful response
                                // lacking it throws a NullPointerException from !! instead of
                                // producing an error response.
                                Response.Factory.fromNetwork(it.get(PREF_KEY_JWT)!!)
                            }
                        } else {
                            Response.Factory.errorByNetwork(
                                R.string.invalidUsernameOrPassword,
                                LoadFromNetworkFailed(HttpException(this))
                            )
                        }
                    }
                }
            })
            .build()
    }

    /**
     * Exchanges the stored access token for a JWT.
     */
    fun authenticateJWTNaf(
    ): NetworkStrategy<String> {
        // Sends only the stored access token; the JWT is taken from the body under the same key as
        // in authenticateJWT, and failures reuse the invalid credentials message.
        return Storehouse.instance.getNetwork<String>()
            .assembling(object : StrategyHandler.Network<String> {
                override suspend fun loadFromNetwork(adapter: StorhouseAdapter<String>): NetworkResponse<out String> {
                    with(
                        loginApiService.authenticateJWTNaf(
                            PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_ACCESS_TOKEN, null)!!
                        ).awaitResponse()
                    ) {
                        return if (this.isSuccessful) {
                            body()!!.let {
                                Response.Factory.fromNetwork(it.get(PREF_KEY_JWT)!!)
                            }
                        } else {
                            Response.Factory.errorByNetwork(
                                R.string.invalidUsernameOrPassword,
                                LoadFromNetworkFailed(HttpException(this))
                            )
                        }
                    }
                }
            })
            .build()
    }

    /**
     * Exchanges the stored access token for a JWT.
     */
    fun authenticateJWTDav(
    ): NetworkStrategy<String> {
        // Same flow as authenticateJWTNaf with the authenticateJWTDav endpoint; a missing access
        // token throws at the !! before the call is made.
        return Storehouse.instance.getNetwork<String>()
            .assembling(object : StrategyHandler.Network<String> {
                override suspend fun loadFromNetwork(adapter: StorhouseAdapter<String>): NetworkResponse<out String> {
                    with(
                        loginApiService.authenticateJWTDav(
                            PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_ACCESS_TOKEN, null)!!
                        ).awaitResponse()
                    ) {
                        return if (this.isSuccessful) {
                            body()!!.let {
                                Response.Factory.fromNetwork(it.get(PREF_KEY_JWT)!!)
                            }
                        } else {
                            Response.Factory.errorByNetwork(
                                R.string.invalidUsernameOrPassword,
                                LoadFromNetworkFailed(HttpException(this))
                            )
                        }
                    }
                }
            })
            .build()
    }

    /**
     * [getStatusCollection] loads the status collections of the logged in user.
     *
     * The loaded status collections are stored locally and their name (or their number, if
     * there are several) is stored as partner company name in the preferences.
     *
     * @return strategy delivering the list of [StatusCollection]
     */
    fun getStatusCollection(networkMode: NetworkMode = Normal()): NetworkOrLocalStorageStrategy<List<StatusCollection>> {

        // Bound to statusCollections, the task deleteLocalUser clears together with the stored
        // STATUS_COLLECTIONS entry.
        return Storehouse.instance.getNetworkOrLocalStorage(statusCollections)
            .assembling(object : StrategyHandler.NetworkOrLocalStorage<List<StatusCollection>> {
                override suspend fun loadFromNetwork(adapter: StorhouseAdapter<List<StatusCollection>>): NetworkResponse<out List<StatusCollection>> {
                    with(
                        apiService.getStatusCollections(
                            Locale.getDefault().language
                        ).awaitResponse()
                    ) {
                        return if (this.isSuccessful) {
                            body()!!.let {
                                // Example: three collections store the numberOfStatusCollections
                                // text formatted with 3, one collection stores its own name, and
                                // an empty list leaves the partner company name unchanged.
                                if(it.size > 1)
                                    PreferenceManager.getDefaultSharedPreferences(context)
                                        .edit()
                                        .putString(
                                            PREF_PARTNER_COMPANY_NAME,
                                            context.getString(R.string.numberOfStatusCollections, it.size)
                                        )
                                        .apply()
                                else if (it.size == 1)
                                    PreferenceManager.getDefaultSharedPreferences(context)
                                        .edit()
                                        .putString(
                                            PREF_PARTNER_COMPANY_NAME,
                                            it.first().name
                                        )
                                        .apply()
                                // The list is saved even when empty, so a later loadFromDao
                                // returns that empty list.
                                configurationDao.saveStatusCollections(it)
                                Response.Factory.fromNetwork(it)
                            }
                        } else {
                            Response.Factory.errorByNetwork(
                                R.string.errorLoadingStatusCollection,
                                LoadFromNetworkFailed(HttpException(this))
                            )
                        }
                    }
                }

                // loadStatusCollections is expected to raise DaoEmptyException when nothing has
                // been saved, as declared here; otherwise the stored list is returned unchanged.
                @Throws(DaoEmptyException::class)
                override suspend fun loadFromDao(adapter: StorhouseAdapter<List<StatusCollection>>): LocalStorageResponse<out List<StatusCollection>> {
                    return Response.Factory.fromLocalStorage(configurationDao.loadStatusCollections())
                }
            })
            .useCacheIsPossible(false)
            .localCacheAge { cacheInfoDao.getCacheDate(ConfigurationDao.STATUS_COLLECTIONS) }
            .setMaxCacheAgeInMs(Long.MAX_VALUE)
            .setNetworkMode(networkMode)
            .build()

    }

    /**
     * [resetPassword] informs the backend that the user has forgotten theirs credentials.
     *
     * The user send the system his/her e-mail address.
     *
     * @param email as String
     * @return strategy delivering the message to show to the user
     */
    fun resetPassword(email: String): NetworkStrategy<String> {
        // Network-only; both an accepted and a rejected mail send come back as successful results
        // holding the text to show, and only non-2xx responses produce errors.
        return Storehouse.instance.getNetwork<String>()
            .assembling(object : StrategyHandler.Network<String> {
                override suspend fun loadFromNetwork(adapter: StorhouseAdapter<String>): NetworkResponse<out String> {
                    with(
                        loginApiService.resetPassword(
                            ResetPasswordBody(
                                email
                            )
                        ).awaitResponse()
                    ) {
                        return if (this.isSuccessful) {
                            body()!!.let {
                                // A true body means the reset mail went out; false still returns a
                                // success, carrying the send-failed text.
                                if (it) {
                                    Response.Factory.fromNetwork(context.getString(R.string.emailResetInfo))
                                } else {
                                    Response.Factory.fromNetwork(context.getString(R.string.userForgotPwdSendMailFailed))
                                }
                            }
                        } else {
                            // The error body is parsed as JSON with Gson; for an empty body Gson
                            // returns null, which the safe calls below send to the general error
                            // text.
                            val errorKey = Gson().fromJson<ResetPasswordErrorResponse>(
                                errorBody()!!.charStream(),
                                object : TypeToken<ResetPasswordErrorResponse>() {}.type
                            )
                            // Example: a messageKey equal to SEND_MAIL_FAILED's key maps to the
                            // send-failed text, EMAIL_NOT_FOUND's key to the not-found text, and
                            // any other or missing key to generalErrorInfo.
                            val errorHighKey = if(errorKey?.messageKey == ResetPasswordErrorKey.SEND_MAIL_FAILED.key){
                                R.string.userForgotPwdSendMailFailed
                            } else if (errorKey?.messageKey == ResetPasswordErrorKey.EMAIL_NOT_FOUND.key){
                                R.string.userForgotPwdNotFound
                            } else {
                                R.string.generalErrorInfo
                            }
                            Response.Factory.errorByNetwork(
                                errorHighKey,
                                LoadFromNetworkFailed(HttpException(this))
                            )
                        }
                    }
                }
            })
            .build()
    }

    /**
     * [getUsernameAndPassword] loads the username und the password in a Pair.
     *
     * @return Pair<String?,String?>: username and password
     */
    fun getUsernameAndPassword(): Pair<String?, String?> {
        // Reads from the default preferences and yields null for each key that is absent,
        // including after deleteLocalUser.
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        return Pair(
            pref.getString(PREF_KEY_USERNAME, null),
            pref.getString(PREF_KEY_PASSWORD, null)
        )
    }

    /**
     * [deleteLocalUser] removes all related data of the logged in user.
     *
     * @param fromReloadData if true, the selected member group is kept
     */
    fun deleteLocalUser(fromReloadData: Boolean = false) {
        // In-memory tasks and database rows go first, so a strategy run after this finds neither a
        // cached user nor cached collections.
        authenticatedUser.delete()
        configurationDao.deleteUser()
        configurationDao.deleteConfiguration(ConfigurationDao.STATUS_COLLECTIONS)
        statusCollections.delete()

        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Putting a null string removes that key, which is why later getString calls return their
        // default.
        preferences.edit()
            .putString(PREF_KEY_USERNAME, null)
            .apply()
        preferences.edit()
            .putString(PREF_KEY_PASSWORD, null)
            .apply()
        preferences.edit()
            .putString(PREF_API_KEY, null)
            .apply()
        preferences.edit()
            .putString(PREF_KEY_JWT, null)
            .apply()
        preferences.edit()
            .putString(PREF_EDIT_API_KEY, null)
            .apply()
        preferences.edit()
            .putString(PREF_KEY_ACCESS_TOKEN, null)
            .apply()
        preferences.edit()
            .putString(PREF_PARTNER_COMPANY_NAME, null)
            .apply()
        // When called while reloading data, the selected member group survives while every
        // credential and token is removed.
        if(!fromReloadData)
            preferences.edit()
                .putString(PREF_SELECTED_MEMBER_GROUP, null)
                .apply()
        // The layer list is not removed but reset to a one-element set, so readers of this key
        // find a value even right after logout.
        preferences.edit()
            .putStringSet(PREF_SELECTED_LAYER_LIST, setOf("-1"))
            .apply()

    }
}
