/*
 * Checks, under Robolectric, which source a Storehouse strategy asks and which answer it returns
 * for each network mode, version mode and error routine. Every test builds strategies through
 * strategy(), which assembles a NetworkOrLocalStorage builder around a Handler whose network and
 * local answers are fixed lambdas. It then awaits async(this) and asserts on the Response's data
 * or flags. The Handler appends "network" or "local" to the shared calls list each time it is
 * asked, so tests can assert which loads ran and in what order. setUp must run first: it swaps the
 * Main dispatcher, initializes the Storehouse singleton with 1 and marks the active network as
 * Wi-Fi.
 */
package at.torvaria.library.storehouse

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.RuntimeEnvironment
import at.torvaria.library.storehouse.model.LocalStorageResponse
import at.torvaria.library.storehouse.model.MultiResponse
import at.torvaria.library.storehouse.model.NetworkResponse
import at.torvaria.library.storehouse.model.Response
import at.torvaria.library.storehouse.strategy.MultiErrorHandlingRoutine
import at.torvaria.library.storehouse.strategy.NetworkMode
import at.torvaria.library.storehouse.strategy.Strategy
import at.torvaria.library.storehouse.strategy.VersionMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.Date

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class StrategyRulesTest {

    /**
     * The Robolectric application. It is used to initialize Storehouse, to reach the shadowed
     * ConnectivityManager and to open the preferences that prefs() reads.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Ordered log of handler and finish calls. JUnit makes a new test instance per test, so each
     * test starts with it empty; tests clear it themselves between cases they assert on.
     */
    private val calls = mutableListOf<String>()

    /** A handler whose network and local answers are set per test; it records what was asked. */
    private inner class Handler(
        val network: () -> NetworkResponse<String>,
        val local: () -> LocalStorageResponse<String>
    ) : StrategyHandler.NetworkOrLocalStorage<String> {
        // The entry is added through also, after the answer is built, so the list follows the
        // order in which the strategy asks the two sources.
        override suspend fun loadFromNetwork(adapter: StorhouseAdapter<String>) = network().also { calls.add("network") }
        override suspend fun loadFromDao(adapter: StorhouseAdapter<String>) = local().also { calls.add("local") }
    }

    @Before
    fun setUp() {
        // Dispatchers.Main has no Android looper behind it in a JVM test; the unconfined test
        // dispatcher runs Main work at once, and tearDown restores it.
        Dispatchers.setMain(UnconfinedTestDispatcher())
        // Re-run before every test so each starts from version 1;
        // newDataVersionSwitchesToNetworkOnce raises it to 2 to check that a new version reaches
        // the network again.
        Storehouse.initialize(context, 1)
        val cm = context.getSystemService(ConnectivityManager::class.java)
        // Gives the active network Wi-Fi transport so strategies see a connection; the no-network
        // test removes it again.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
    }

    @After
    fun tearDown() = Dispatchers.resetMain()

    /**
     * The maximum cache age is always 60 000 ms. A cacheAge of Date() is about 0 ms old, which
     * counts as fresh, while now minus 120 000 ms is older than 60 000 and counts as stale. A null
     * cacheAge leaves localCacheAge unset.
     */
    private fun strategy(
        mode: NetworkMode,
        handler: Handler,
        cacheAge: Date? = null,
        version: VersionMode = VersionMode.Omit()
    ): Strategy<String> {
        val storehouse = Storehouse.instance
        val builder = storehouse.getNetworkOrLocalStorage<String>().assembling(handler)
            .setNetworkMode(mode).setVersionMode(version).setMaxCacheAgeInMs(60_000)
        if (cacheAge != null) builder.localCacheAge { cacheAge }
        return builder.build()
    }

    /**
     * Fixed answers. fresh is a successful local-cache response, network a successful network one,
     * networkDown a network error carrying generalErrorInfo, and localMissing a local-cache error.
     */
    private val fresh = { Response.fromLocalCache("local") }
    private val network = { Response.fromNetwork("network") }
    private val networkDown = { Response.errorByNetwork<String>(message = R.string.generalErrorInfo) }
    private val localMissing = { Response.errorByLocalCache<String>() }

    @Test
    fun normalAnswersFromFreshLocalAndGoesToNetworkWhenStaleOrMissing() = runTest {
        // Normal mode with a fresh local age answers from local alone; the network is never asked.
        assertEquals("local", strategy(NetworkMode.Normal(), Handler(network, fresh), Date()).async(this).await().data)
        assertEquals(listOf("local"), calls)

        calls.clear()
        val stale = Date(System.currentTimeMillis() - 120_000)
        assertEquals("network", strategy(NetworkMode.Normal(), Handler(network, fresh), stale).async(this).await().data)
        // A stale local answer is read first and then replaced by the network one.
        assertEquals(listOf("local", "network"), calls)

        // With no local answer, Normal mode goes on to the network.
        assertEquals("network", strategy(NetworkMode.Normal(), Handler(network, localMissing)).async(this).await().data)
        // a stale local answer still serves when the network fails
        val fallback = strategy(NetworkMode.Normal(), Handler(networkDown, fresh), stale).async(this).await()
        // The network error is not passed on; the stale local success is returned and keeps its
        // local-cache flag.
        assertTrue(fallback.isSuccess && fallback.isLocalCacheResponse)
    }

    @Test
    fun tryUpdateGoesToNetworkFirstAndFallsBackToLocal() = runTest {
        assertEquals("network", strategy(NetworkMode.TryUpdateFromNetwork(), Handler(network, fresh)).async(this).await().data)
        // TryUpdateFromNetwork asks the network first and never touches local when that succeeds.
        assertEquals(listOf("network"), calls)

        assertEquals("local", strategy(NetworkMode.TryUpdateFromNetwork(), Handler(networkDown, fresh)).async(this).await().data)
        val bothFail = strategy(NetworkMode.TryUpdateFromNetwork(), Handler(networkDown, localMissing)).async(this).await()
        // When both sources fail, the error returned is the local one, the last source tried.
        assertTrue(bothFail.isError && bothFail.isLocalCacheResponse)
    }

    @Test
    fun forceUpdateUsesOnlyTheNetworkAndSkipsTheVersionCheck() = runTest {
        val version = VersionMode.UpdateByNewVersion("ids")
        // The local answer is fresh, but ForceUpdateFormNetwork still returns the network error.
        val error = strategy(NetworkMode.ForceUpdateFormNetwork(), Handler(networkDown, fresh), version = version).async(this).await()
        assertTrue(error.isError && error.isNetworkResponse)
        assertEquals(listOf("network"), calls)
        // No "updated-ids" key in the Storehouse preferences shows that the version check left no
        // mark in force mode.
        assertFalse(prefs().contains("updated-ids"))
    }

    @Test
    fun newDataVersionSwitchesToNetworkOnce() = runTest {
        val version = VersionMode.UpdateByNewVersion("ids")
        // Although the local age is fresh, the first run for "ids" under version 1 goes to the
        // network.
        assertEquals("network", strategy(NetworkMode.Normal(), Handler(network, fresh), Date(), version).async(this).await().data)
        // The second run with the same version and key serves local.
        assertEquals("local", strategy(NetworkMode.Normal(), Handler(network, fresh), Date(), version).async(this).await().data)

        Storehouse.initialize(context, 2)
        // After re-initializing with 2, the same key counts as outdated again and goes to the
        // network once more.
        assertEquals("network", strategy(NetworkMode.Normal(), Handler(network, fresh), Date(), version).async(this).await().data)
    }

    @Test
    fun noNetworkGivesTheNoNetworkErrorWithoutCallingTheHandler() = runTest {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        // Clearing the network info and the default-network flag makes Storehouse see no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null)
        shadowOf(cm).setDefaultNetworkActive(false)
        val response = Storehouse.instance.getNetwork<String>().assembling(object : StrategyHandler.Network<String> {
            override suspend fun loadFromNetwork(adapter: StorhouseAdapter<String>) = network().also { calls.add("network") }
        }).build().async(this).await()
        assertEquals(R.string.generalNoNetworkErrorInfo, response.errorMessage)
        // The handler never ran: the no-network error is produced before any load.
        assertTrue(calls.isEmpty())
    }

    @Test
    fun meticulousRoutineStopsAtTheFirstErrorAndSkipErrorRunsAll() = runTest {
        // Registers a failing strategy "a" before a working strategy "b". Both use
        // ForceUpdateFormNetwork, so each asks only the network. finishHandler joins the loading
        // status of every collected response with ", ", so with both present and in registration
        // order it yields "ERROR, SUCCESS".
        fun multi(routine: MultiErrorHandlingRoutine): Strategy<String> {
            val failing = strategy(NetworkMode.ForceUpdateFormNetwork(), Handler(networkDown, fresh))
            val working = strategy(NetworkMode.ForceUpdateFormNetwork(), Handler(network, fresh))
            return Storehouse.instance.getMulti<String>().assembling(object : StrategyHandler.Multi<String> {
                override suspend fun finishHandler(adapter: MultiAdapter<String>): MultiResponse<String> {
                    calls.add("finish")
                    return Response.finish(adapter.responseList.values.joinToString { "${it.loadingStatus}" })
                }
            }).register(failing, "a").register(working, "b").setErrorHandlingRoutine(routine).build()
        }

        // Meticulous stops after the failing first strategy: only one network call, finishHandler
        // is never reached, and the result is an error.
        assertTrue(multi(MultiErrorHandlingRoutine.Meticulous()).async(this).await().isError)
        assertEquals(listOf("network"), calls)

        calls.clear()
        // SkipError runs both strategies despite the error and then calls finishHandler, whose
        // data lists both statuses.
        assertEquals("ERROR, SUCCESS", multi(MultiErrorHandlingRoutine.SkipError()).async(this).await().data)
        assertEquals(listOf("network", "network", "finish"), calls)
    }

    /**
     * The private "Storehouse" preferences file, read by the force-update test for the version
     * key.
     */
    private fun prefs() = context.getSharedPreferences("Storehouse", Context.MODE_PRIVATE)
}
