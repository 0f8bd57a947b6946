/*
 * Runs the app's repositories end to end against StubServer, an HTTP server that each test
 * instance starts on a free port. Room runs in memory, and default shared preferences carry
 * developer mode and a base URL that points at this server. setUp fixes the main dispatcher,
 * initializes the logger and Storehouse, and reports an active Wi-Fi network, then builds the
 * DAOs, OAuth clients, API services and repositories in dependency order. Each test first runs
 * logIn. The tests then cover login and JWT renewal, downloads into Room and answers from Room
 * after the server stops, and uploads whose effect is read from the server's state.
 */
package at.torvaria.infra.repository

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.preference.PreferenceManager
import androidx.room.Room
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.baselibrary.databasemanager.CacheInfoDao
import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.medium.Medium
import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.infra.dao.model.protocol.ProtocolCollection
import at.torvaria.infra.dao.model.protocol.ProtocolCollectionDao
import at.torvaria.infra.dao.model.protocol.ProtocolCollectionPositionDao
import at.torvaria.infra.dao.model.protocol.ProtocolDao
import at.torvaria.infra.dao.model.resource.ConfigurationDao
import at.torvaria.infra.dao.model.resource.ServiceObjectDao
import at.torvaria.infra.dao.model.roadblock.Roadblock
import at.torvaria.infra.dao.model.roadblock.RoadblockDao
import at.torvaria.infra.dao.model.task.ContwiseTaskDao
import at.torvaria.infra.dao.util.AppDatabase
import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel
import at.torvaria.infra.dao.util.HttpClientFactory
import at.torvaria.infra.repository.api.AppConfigApiService
import at.torvaria.infra.repository.api.AuthenticationApiService
import at.torvaria.infra.repository.api.LoginAuthenticationApiService
import at.torvaria.infra.repository.api.ProtocolUploadApi
import at.torvaria.infra.repository.api.ResourceApiService
import at.torvaria.infra.repository.api.RoadblockUploadApi
import at.torvaria.infra.repository.api.TaskmanagementApiService
import at.torvaria.infra.repository.api.TrackmanagementApiService
import at.torvaria.library.core.logger.GSLoggable
import at.torvaria.library.core.logger.GSLogger
import at.torvaria.library.storehouse.Storehouse
import at.torvaria.library.storehouse.strategy.NetworkMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.StubServer
import java.io.File
import java.time.Duration
import kotlin.time.Duration.Companion.seconds

/** GSLogger takes one initialize per JVM, and Robolectric keeps static state between tests. */
internal fun initializeGSLoggerOnce() {
    // singleton() serves as the probe: it throws IllegalStateException until a logger is
    // installed, and once one is installed, later calls do nothing.
    try {
        GSLogger.singleton()
    } catch (e: IllegalStateException) {
        // All three callbacks ignore their arguments, so logging during the tests has no effect.
        GSLogger.initialize(object : GSLoggable {
            override fun event(message: String, error: Throwable?, properties: Map<String, String>) {}
            override fun error(error: Throwable, message: String?, properties: Map<String, String>) {}
            override fun debug(message: String, error: Throwable?, properties: Map<String, String>) {}
        })
    }
}

/**
 * The repositories wired as the app's DAO and API bindings wire them, against the stand-in server
 * reached through the developer-mode base URL.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class RepositoriesAgainstStubServerTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Port 0 lets the system pick a free port, and baseUrl() gives the matching address; the
     * server is stopped in tearDown.
     */
    private val server = StubServer.start(0)
    private val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build()

    /**
     * These are lateinit because they can only be built after setUp has written the preferences
     * they read.
     */
    private lateinit var users: UserRepository
    private lateinit var objects: TrackmanagementRepository
    private lateinit var tasks: TaskmanagementRepository
    private lateinit var protocols: ProtocolRepository
    private lateinit var roadblocks: RoadblockRepository
    /**
     * These DAOs are kept as fields so tests can check Room directly beside the repository
     * results.
     */
    private lateinit var serviceObjectDao: ServiceObjectDao
    private lateinit var contwiseTaskDao: ContwiseTaskDao

    /**
     * Progress and medium errors are ignored here; the tests check the returned results and the
     * server state instead.
     */
    private val uploadListener = object : ProtocolUploadListener {
        override fun progress(totalItems: Int, currentItem: Int, totalMediums: Int, currentMedium: Int, currentProtocolMediumProgress: Int) {}
        override fun mediumUploadError(protocol: Protocol, protocolIndex: Int, uri: Uri, mediumIndex: Int, uploadResult: NetworkBoundData<Medium>) {}
    }

    @Before
    fun setUp() {
        // the strategies set their LiveData on Main: here the test thread, which is Robolectric's main thread
        Dispatchers.setMain(StandardTestDispatcher())
        initializeGSLoggerOnce()
        Storehouse.initialize(app, 1)
        // The shadowed connectivity manager reports Wi-Fi on the active network, so connectivity
        // checks see an online device.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })

        // apply() updates the in-memory preferences at once, so the read on the next line already
        // sees the base URL.
        prefs.edit()
            .putBoolean(UserRepository.PREF_KEY_IS_DEVELOPER_MODE_ACTIVE, true)
            .putString(UserRepository.PREF_BASE_URL, server.baseUrl())
            .putString(UserRepository.PREF_LOGIN_WITH, app.getString(R.string.mapsContact))
            .apply()
        val basePath = prefs.getString(UserRepository.PREF_BASE_URL, null)!!

        // RESOURCE serves configuration and repository JSON, OTHER serves cache info, and
        // SERVICE_OBJECT serves the object and task tables.
        val resourceGson = GsonFactory.create(GsonModel.RESOURCE)
        val configDao = ConfigurationDao(db.configurationDao(), resourceGson)
        val cacheInfoDao = CacheInfoDao(db.cacheInfoDao(), GsonFactory.create(GsonModel.OTHER))
        serviceObjectDao = ServiceObjectDao(db.serviceObjectDao(), GsonFactory.create(GsonModel.SERVICE_OBJECT))
        contwiseTaskDao = ContwiseTaskDao(db.contwiseTaskDao(), GsonFactory.create(GsonModel.SERVICE_OBJECT))

        val loginApi = LoginAuthenticationApiService.create(basePath, app)
        // Both clients get the same login API and base path and differ only in the first argument,
        // 30 versus 90; the 90 client serves the two upload APIs.
        val client = HttpClientFactory.createWithOAuth(30L, app, loginApi, basePath)
        val uploadClient = HttpClientFactory.createWithOAuth(90L, app, loginApi, basePath)

        // The same users instance is passed to tasks, protocols and roadblocks, and objects to
        // protocols and roadblocks, so all work from one login state.
        users = UserRepository(configDao, serviceObjectDao, cacheInfoDao, AuthenticationApiService.create(client, basePath), app, loginApi, prefs)
        objects = TrackmanagementRepository(ResourceApiService.create(client, basePath), AppConfigApiService.create(client, basePath),
            TrackmanagementApiService.create(client, basePath), resourceGson, serviceObjectDao, configDao, cacheInfoDao, app)
        tasks = TaskmanagementRepository(TaskmanagementApiService.create(client, basePath), users, resourceGson, configDao, contwiseTaskDao, cacheInfoDao, app)
        // ProtocolDao gets the same serviceObjectDao that objects fills from the server.
        protocols = ProtocolRepository(ProtocolDao(db.protocolDao(), resourceGson, serviceObjectDao), contwiseTaskDao,
            ProtocolCollectionDao(db.protocolCollectionDao(), resourceGson), ProtocolCollectionPositionDao(db.protocolCollectionPositionDao(), resourceGson),
            objects, users, ProtocolUploadRepository(ProtocolUploadApi.create(uploadClient, basePath, app), resourceGson, app), app)
        roadblocks = RoadblockRepository(RoadblockDao(db.roadblockDao(), resourceGson), configDao, users, objects,
            RoadblockUploadRepository(RoadblockUploadApi.create(uploadClient, basePath), resourceGson, app), app)
    }

    @After
    fun tearDown() {
        server.stop()
        db.close()
        // commit() clears the preferences synchronously, so no stored key or token reaches the
        // next test.
        prefs.edit().clear().commit()
        // This undoes setMain, so other test classes get the normal main dispatcher back.
        Dispatchers.resetMain()
    }

    /** As LoginHelper does it: local data cleared, credentials stored, JWT fetched and stored, the user authenticated. */
    private suspend fun kotlinx.coroutines.CoroutineScope.logIn(username: String = "anna", password: String = "Wander2024!") {
        // Local data is cleared before the credentials are stored, so nothing from a previous
        // login remains.
        objects.deleteLocalData()
        tasks.deleteLocalTasks()
        users.deleteLocalUser()
        // The credentials stay stored, which is what lets an expired token be renewed later
        // without asking again.
        prefs.edit().putString(UserRepository.PREF_KEY_USERNAME, username).putString(UserRepository.PREF_KEY_PASSWORD, password).apply()
        // The result's data is the token, and it is stored under PREF_KEY_JWT before authenticate
        // runs.
        val jwt = users.authenticateJWT(username, password).async(this).await()
        prefs.edit().putString(UserRepository.PREF_KEY_JWT, jwt.data).apply()
        // ForceUpdateFormNetwork makes authenticate ask the server instead of returning a cached
        // user.
        users.authenticate(username, password, NetworkMode.ForceUpdateFormNetwork()).async(this).await()
    }

    @Test
    fun loginAuthenticatesAndAWrongPasswordIsRefused() = runTest(timeout = 30.seconds) {
        // A wrong password comes back as a result without data rather than an exception.
        val refused = users.authenticateJWT("anna", "falsch").async(this).await()
        assertFalse(refused.hasData())
        // The error is a string resource id, so the screen can show it directly.
        assertEquals(R.string.invalidUsernameOrPassword, refused.errorMessage)

        logIn()
        val user = users.authenticatedUser.value!!.data!!
        // The mandator key sits on the user, while the edit API key ends up only in preferences.
        assertEquals("mk-7-3f9a2c", user.mandatorApiKey)
        assertEquals("ek-7-b41d88", prefs.getString(UserRepository.PREF_EDIT_API_KEY, null))
        // A freshly issued token passes the check.
        assertTrue(users.checkJWTExpired().async(this).await().hasData())

        users.deleteLocalUser()
        // After deleteLocalUser, the selected layer set is reset to the single entry "-1".
        assertEquals(setOf("-1"), prefs.getStringSet(UserRepository.PREF_SELECTED_LAYER_LIST, null))
    }

    @Test
    fun anExpiredJwtIsRenewedFromTheStoredCredentialsAndRetriedOnce() = runTest(timeout = 30.seconds) {
        // With a zero lifetime, every token the server issues, including the one logIn stores, is
        // already expired.
        server.setJwtLifetime(Duration.ZERO)
        logIn()
        val expired = prefs.getString(UserRepository.PREF_KEY_JWT, null)
        // every renewed token is expired as well: one retry, then the 401 reaches the caller
        assertFalse(users.checkJWTExpired().async(this).await().hasData())

        server.setJwtLifetime(Duration.ofHours(1))
        // Once tokens live for an hour, renewal succeeds and preferences hold a token different
        // from the expired one.
        assertTrue(users.checkJWTExpired().async(this).await().hasData())
        assertNotEquals(expired, prefs.getString(UserRepository.PREF_KEY_JWT, null))
    }

    @Test
    fun serviceObjectsAndTasksComeFromTheServerIntoRoomAndNormalAnswersFromRoom() = runTest(timeout = 30.seconds) {
        logIn()
        val user = users.authenticatedUser.value!!.data!!
        // With layer list [-1] and TryUpdateFromNetwork, the answer is marked as a network
        // response, and the server's five objects are written into Room.
        val fromServer = objects.getServicePositions(NetworkMode.TryUpdateFromNetwork(), user.mandatorApiKey, listOf(-1)).async(this).await()
        assertTrue(fromServer.isNetworkResponse)
        assertEquals(5, serviceObjectDao.findAll(listOf(-1)).size)

        // Tasks are fetched by mandatorId, and the server's four tasks are stored locally.
        assertTrue(tasks.getTasks(NetworkMode.TryUpdateFromNetwork(), user.mandatorId).async(this).await().isNetworkResponse)
        assertEquals(4, contwiseTaskDao.findAll().size)

        // With the server stopped, the Normal mode answer can only come from Room, and it must
        // hold the same ids as the network answer.
        server.stop()
        val fromRoom = objects.getServicePositions(NetworkMode.Normal(), user.mandatorApiKey, listOf(-1)).async(this).await()
        assertTrue(fromRoom.isLocalCacheResponse)
        assertEquals(fromServer.data!!.map { it.id }.toSet(), fromRoom.data!!.map { it.id }.toSet())
    }

    @Test
    fun protocolsWithAnImageACollectionAndRoadblocksReachTheServer() = runTest(timeout = 30.seconds) {
        logIn()
        // A three-byte file in the cache directory is enough for the medium upload, and
        // Uri.fromFile gives it a file URI.
        val image = File(app.cacheDir, "weg.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val protocol = Protocol("ok", position = Position(47.1, 11.2), title = "Weg frei", images = listOf(Uri.fromFile(image)))
        protocols.saveOrUpdateProtocol(protocol)
        val inCollection = Protocol("defekt", position = Position(47.2, 11.3))
        protocols.saveOrUpdateProtocol(inCollection)
        // The collection refers to inCollection by the id that saveOrUpdateProtocol gave it.
        val collection = ProtocolCollection(-1, workflowStatus = ProtocolCollection.WORFKLOW_STATUS_NEW,
            protocolIds = arrayListOf(inCollection.id), positions = arrayListOf(Position(47.2, 11.3), Position(47.3, 11.4)))
        protocols.saveOrUpdateProtocolCollection(collection)
        val roadblock = Roadblock(name = "Murenabgang", path = listOf(Position(47.0, 11.0), Position(47.01, 11.02)))
        roadblocks.saveOrUpdateRoadblock(roadblock)

        // The collection is uploaded first, then the standalone protocol, then the roadblock; each
        // result must carry data.
        assertTrue(protocols.uploadProtocolCollection(listOf(collection.id), uploadListener).async(this).await().hasData())
        assertTrue(protocols.uploadProtocols(listOf(protocol.id), uploadListener).async(this).await().hasData())
        assertTrue(roadblocks.uploadRoadblocks(listOf(roadblock.id), object : RoadblockUploadListener {
            override fun progress(totalItems: Int, currentItem: Int) {}
        }).async(this).await().hasData())

        // The server's state is a JSON snapshot of everything it received.
        val state = server.state()
        val sent = protocols.findProtocolsByIds(listOf(protocol.id, inCollection.id))
        assertTrue(sent.all { it.workflowStatus == Protocol.WORKFLOW_STATUS_UPLOADED })
        // Both local protocols, including the one sent with the collection, are marked uploaded,
        // and their serverIds match the server's protocol ids.
        assertEquals(sent.map { it.serverId }.toSet(), state.getAsJsonArray("protocols").map { it.asJsonObject["id"].asInt }.toSet())
        // The server holds exactly one medium, and the protocol titled "Weg frei", which arrives
        // as name, lists that medium's id as its only mediumIds entry.
        val medium = state.getAsJsonArray("media").single().asJsonObject["id"]
        assertEquals(medium, state.getAsJsonArray("protocols").map { it.asJsonObject }.single { it["name"]?.asString == "Weg frei" }["mediumIds"].asJsonArray.single())
        val storedCollection = protocols.findProtocolCollectionById(collection.id)!!
        assertEquals(ProtocolCollection.WORKFLOW_STATUS_UPLOADED, storedCollection.workflowStatus)
        // The stored collection's serverId matches the single collection on the server.
        assertEquals(storedCollection.serverId, state.getAsJsonArray("protocolCollections").single().asJsonObject["id"].asInt)
        // The roadblock arrives as one GeoJSON feature in the closures collection, with its name
        // in the properties.
        val closure = state.getAsJsonObject("closures").getAsJsonArray("features").single().asJsonObject
        assertEquals("Murenabgang", closure.getAsJsonObject("properties")["name"].asString)
        // The local roadblock is then marked uploaded.
        assertEquals(listOf(Roadblock.WORKFLOW_STATUS_UPLOADED), roadblocks.findAllRoadblocks().map { it.workflowStatus })
    }
}
