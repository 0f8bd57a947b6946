/*
 * Runs RootActivity and the screens it opens under Robolectric, with AppStartApplication, a
 * Firebase messaging shadow and Conscrypt off, against the server AppStartTest starts once for the
 * class. root() optionally stores credentials, builds the root activity, and settles until the
 * activity's and view model's coroutine jobs have no children left and, when logged in, a user is
 * set. Drawer and header entries are tapped, and the intent they start is read from the
 * application's shadow and then used to build that activity. Outcomes are checked in the default
 * shared preferences and, for the partner company, in the server's recorded state.
 */
package at.torvaria.infra.viewcontroller.root

import at.torvaria.infra.settle
import android.content.ContextWrapper
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import at.torvaria.baselibrary.dao.model.map.Position
import stubfirebase.ShadowFirebaseMessaging
import at.torvaria.infra.AppStartApplication
import at.torvaria.infra.AppStartTest
import at.torvaria.infra.ContwiseInfraApplication
import at.torvaria.infra.R
import at.torvaria.infra.controller.PartnerCompanyActivity
import at.torvaria.infra.controller.WebViewActivity
import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.infra.repository.ProtocolRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.view.BaseWebView
import at.torvaria.infra.viewcontroller.profile.PartnerCompanyProfileActivity
import at.torvaria.infra.viewcontroller.profile.ProfileActivity
import at.torvaria.infra.viewcontroller.setting.DeveloperOptionsActivity
import at.torvaria.infra.viewcontroller.setting.SettingsActivity
import androidx.preference.EditTextPreference
import androidx.preference.PreferenceFragmentCompat
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.instance
import kotlinx.coroutines.Job
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The root shell and the screens it opens, from the app's start against the stand-in server: drawer and
 * badges, the header, profile, partner-company page and profile, web pages, settings, map layer choice.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppStartApplication::class, shadows = [ShadowFirebaseMessaging::class],
    instrumentedPackages = ["com.google.firebase.messaging"])
@ConscryptMode(ConscryptMode.Mode.OFF)
class ShellJobsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            // stopServer later stops the server held in AppStartTest.server.
            AppStartTest.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = AppStartTest.server.stop()
    }

    /**
     * Both are getters, so the application and its preferences are looked up each time they are
     * used.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /** What the root screen and its view model launched (the start's login, loading the user) has finished. */
    private fun RootActivity.started() = listOf(lifecycleScope, viewModel.viewModelScope).all { it.coroutineContext[Job]!!.children.none() }

    /** The root screen as started; with a stored user its first start logs her in again. */
    private fun root(loggedIn: Boolean): ActivityController<RootActivity> {
        // The credentials are written before the activity is built, so its first start logs in.
        if (loggedIn) prefs.edit().putString(UserRepository.PREF_KEY_USERNAME, "anna")
            .putString(UserRepository.PREF_KEY_PASSWORD, "Wander2024!").commit()
        val controller = Robolectric.buildActivity(RootActivity::class.java).setup()
        // The wait ends only when neither scope has running child jobs and, for a logged-in start,
        // the user has been loaded.
        settle { controller.get().started() && (!loggedIn || controller.get().user != null) }
        // Fails right here if the settle ended without a user.
        if (loggedIn) assertTrue(controller.get().user != null)
        return controller
    }

    private fun RootActivity.item(id: Int) = binding.navView.menu.findItem(id)

    /** The activity the drawer entry starts, as the intent it was started with. */
    private fun RootActivity.open(id: Int): Intent {
        // performIdentifierAction acts as a tap on the drawer entry; the started intent is then
        // taken from the application's shadow queue.
        binding.navView.menu.performIdentifierAction(id, 0)
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Header view 0 of the navigation view holds the close and profile buttons.
     */
    private fun header(root: RootActivity, id: Int) = root.binding.navView.getHeaderView(0).findViewById<View>(id)

    @Test
    fun theDrawerFollowsTheMandatorsFlagsWithBadgesOfTasksAndPendingItemsAndTheGpsPrompt() {
        // The GPS provider is turned off so that the start shows the location prompt.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val controller = root(loggedIn = true)
        val root = controller.get()
        // Several dialogs may be showing; single picks the one whose message is the location text.
        val gps = ShadowAlertDialog.getShownDialogs().map { it as android.app.AlertDialog }
            .single { shadowOf(it).message == app.getString(R.string.locationNotEnabled) }
        // Emptied so that the next intent read is the one the prompt's button starts.
        while (shadowOf(app).nextStartedActivity != null) Unit // the permission requests of the start
        gps.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).nextStartedActivity.action)

        val items = listOf(R.id.nav_protocol_list, R.id.nav_protocolCollection_list, R.id.nav_roadblock_list, R.id.nav_task, R.id.nav_map_layer)
        settle { items.all { root.item(it).isVisible } && root.item(R.id.nav_task).actionView?.findViewById<TextView>(R.id.counter) != null }
        for (id in items)
            assertTrue(root.item(id).isVisible)
        // open and in-progress tasks of the seed: 201, 202, 204
        assertEquals("3", root.item(R.id.nav_task).actionView!!.findViewById<TextView>(R.id.counter).text)

        (app as KodeinAware).kodein.instance<ProtocolRepository>().saveOrUpdateProtocol(Protocol("ok", position = Position(47.1, 11.2), title = "Weg frei"))
        // A protocol was saved straight into the repository; resuming lets the root recount its
        // pending items, giving a synchronize badge of 1.
        controller.pause().resume()
        settle { root.item(R.id.nav_synchronize).actionView?.findViewById<TextView>(R.id.counter) != null }
        assertEquals("1", root.item(R.id.nav_synchronize).actionView!!.findViewById<TextView>(R.id.counter).text)

        // Opened without animation, so the drawer is open at once.
        root.binding.drawerLayout.openDrawer(GravityCompat.START, false)
        header(root, R.id.imageView_close).performClick()
        // the drawer slides shut as frames are drawn (computeScroll), which nothing does here
        repeat(100) {
            // One hundred frames of 16 ms each give the closing slide 1.6 s of clock, with
            // computeScroll advancing it each time.
            root.binding.drawerLayout.computeScroll()
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16))
        }
        assertFalse(root.binding.drawerLayout.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun theProfileShowsTheUserReloadsHerDataAndLogsOut() {
        val controller = root(loggedIn = true)
        val root = controller.get()
        // The profile button in the header starts ProfileActivity, built below from that intent.
        header(root, R.id.imageView_profile).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, intent.component!!.className)

        val profile = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        // The full name and mandator arrive asynchronously.
        settle { profile.binding.textViewFullname.text.isNotBlank() && profile.binding.textViewMandant.text.isNotBlank() }
        assertEquals("Anna Berger", profile.binding.textViewFullname.text.toString())
        assertEquals("Wegeverband Musterdorf", profile.binding.textViewMandant.text.toString())
        // Loading the data again ends with the screen finishing.
        profile.binding.buttonLoadData.performClick()
        settle { profile.isFinishing }
        assertTrue(profile.isFinishing)

        // A second instance is built from the same intent, since the first one has finished.
        val again = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        again.binding.buttonLogout.performClick()
        settle { again.isFinishing }
        assertTrue(again.isFinishing)
        // Logging out removes the stored JWT.
        assertNull(prefs.getString(UserRepository.PREF_KEY_JWT, null))
        // Resuming lets the root rebuild its drawer for a logged-out user: login shown, profile
        // and tasks hidden.
        controller.pause().resume()
        settle { root.item(R.id.nav_login).isVisible }
        assertTrue(root.item(R.id.nav_login).isVisible)
        assertFalse(root.item(R.id.nav_profile).isVisible)
        assertFalse(root.item(R.id.nav_task).isVisible)
    }

    @Test
    fun thePartnerCompanyPageStoresTheTokenOfItsLoginAndItsProfileLogsOut() {
        val controller = root(loggedIn = false)
        val root = controller.get()
        root.findViewById<View>(R.id.tile_registration_partnercompany).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PartnerCompanyActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(PartnerCompanyActivity::class.java, intent).setup().get()
        val web = page.findViewById<BaseWebView>(R.id.webView)
        // With no token stored, the page's URL ends in "?token=" with an empty value.
        assertEquals(app.getString(R.string.partnerCompanyUrl) + "?token=", shadowOf(web).lastLoadedUrl)

        // the page starts loading, then its script reports its login
        shadowOf(web).webViewClient.onPageStarted(web, shadowOf(web).lastLoadedUrl, null)
        // The page's script talks to the app through the interface registered as "NativeAndroid".
        val bridge = shadowOf(web).getJavascriptInterface("NativeAndroid") as BaseWebView.WebAppInterface
        // an event without its detail stores nothing
        bridge.dispatchEvent("""{"event":"tokenLogin"}""")
        // isNullOrEmpty accepts either no entry or an empty string.
        assertTrue(prefs.getString(UserRepository.PREF_PARTNER_COMPANY_TOKEN, null).isNullOrEmpty())
        bridge.dispatchEvent("""{"event":"tokenLogin","detail":{"token":"pc-4711","name":"Loipe Nord"}}""")
        // The wait covers both effects: the token in the preferences and a device on the server
        // whose data carries it; runCatching counts an entry lacking data or a token as no match.
        settle {
            prefs.getString(UserRepository.PREF_PARTNER_COMPANY_TOKEN, null) != null && AppStartTest.server.state().getAsJsonArray("devices")
                .any { runCatching { it.asJsonObject.getAsJsonObject("data")["token"].asString == "pc-4711" }.getOrDefault(false) }
        }
        assertEquals("pc-4711", prefs.getString(UserRepository.PREF_PARTNER_COMPANY_TOKEN, null))
        assertEquals("Loipe Nord", prefs.getString(UserRepository.PREF_PARTNER_COMPANY_NAME, null))
        // single() also asserts that exactly one device was registered.
        val data = AppStartTest.server.state().getAsJsonArray("devices").single().asJsonObject.getAsJsonObject("data")
        assertEquals("pc-4711", data["token"].asString)
        assertEquals("Loipe Nord", data["name"].asString)

        // Resuming shows the partner company entry titled with the stored name and hides login.
        controller.pause().resume()
        settle { root.item(R.id.nav_partnercompany).isVisible }
        assertEquals("Loipe Nord", root.item(R.id.nav_partnercompany).title.toString())
        assertFalse(root.item(R.id.nav_login).isVisible)
        val profileIntent = root.open(R.id.nav_profile_partnercompany)
        assertEquals(PartnerCompanyProfileActivity::class.java.name, profileIntent.component!!.className)
        val profile = Robolectric.buildActivity(PartnerCompanyProfileActivity::class.java, profileIntent).setup().get()
        // The partner company profile's logout clears the stored token, and the root then shows
        // login again.
        profile.findViewById<View>(R.id.button_logout).performClick()
        settle { profile.isFinishing }
        assertTrue(profile.isFinishing)
        assertTrue(prefs.getString(UserRepository.PREF_PARTNER_COMPANY_TOKEN, null).isNullOrEmpty())
        controller.pause().resume()
        settle { root.item(R.id.nav_login).isVisible }
        assertTrue(root.item(R.id.nav_login).isVisible)
    }

    @Test
    fun helpOpensInTheWebViewWithItsTitleDataProtectionAndImprintInTheBrowser() {
        val root = root(loggedIn = false).get()
        val help = root.open(R.id.nav_help)
        assertEquals(WebViewActivity::class.java.name, help.component!!.className)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, help).setup().get()
        // The web view screen takes its title from R.string.help and loads R.string.helpLink.
        assertEquals(app.getString(R.string.help), page.supportActionBar!!.title.toString())
        assertEquals(app.getString(R.string.helpLink), shadowOf(page.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)

        // Data protection and imprint are started as intents whose data is the page's address.
        assertEquals(Uri.parse("https://www.vendor.example/php/datenschutz,22860.html"), root.open(R.id.nav_dataprotection).data)
        assertEquals(Uri.parse("https://www.vendor.example/php/impressum,22861.html"), root.open(R.id.nav_impressum).data)
    }

    @Test
    fun settingsAndTheMapLayerChoiceAreStoredUnderTheKeysTheirReadersRead() {
        // a layer chosen when the server sent more layers than now
        prefs.edit().putInt(UserRepository.PEEF_SELECTED_MAP_LAYER, 9).commit()
        // The stored index 9 is past the four layers offered below, so the layer choice later
        // opens on the first layer.
        val root = root(loggedIn = true).get()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, root.open(R.id.nav_setting)).setup().get()
        // The test waits for the member group card to become visible before using the fields.
        settle { settings.binding.cardViewSelectedMemberGroup.visibility == View.VISIBLE }
        val b = settings.binding
        // Each switch writes its preference at once, as the asserts right after show.
        b.showBackendWays.isChecked = true
        b.showTasksLayer.isChecked = true
        assertTrue(prefs.getBoolean(UserRepository.PREF_SHOW_BACKEND_WAYS, false))
        assertTrue(prefs.getBoolean(UserRepository.PREF_SHOW_TASKS_LAYER, false))
        // Unchecking "show all layers" removes "-1" from the stored layer set.
        b.selectedLayerShowAllLayers.isChecked = false
        assertFalse(prefs.getStringSet(UserRepository.PREF_SELECTED_LAYER_LIST, null)!!.contains("-1"))
        // An option's text is stored as its code: cycling as "2", and the 1024 size as "1024".
        b.formSelectSelectDirections.setText(app.getString(R.string.directionsCriteria_cycling))
        assertEquals("2", prefs.getString(UserRepository.PREF_SELECTED_DIRECTIONS, null))
        b.formSelectMaxImageSize.setText(app.getString(R.string.maxImageSize_1024))
        assertEquals("1024", prefs.getString(UserRepository.PREF_MAX_IMAGE_SIZE, null))
        // another member group reloads the data with it; a failed reload would restore the old one
        b.formSelectMemberGroup.setText("Tourismus")
        // the reload has ended when its success or error alert shows
        val reloaded = listOf(R.string.dataLoadedSuccessfully, R.string.errorWhenLoadingServiceObjectsFromServer).map { app.getString(it) }
        // Either message ends the wait; the stored "12" for the group chosen as "Tourismus" then
        // shows that the reload succeeded.
        settle { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() } in reloaded }
        assertEquals("12", prefs.getString(UserRepository.PREF_SELECTED_MEMBER_GROUP, null))

        // the layer choice then opens on the first layer, which OK stores
        root.binding.navView.menu.performIdentifierAction(R.id.nav_map_layer, 0)
        (ShadowAlertDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling lets the OK handler store index 0 in place of the stale 9.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, prefs.getInt(UserRepository.PEEF_SELECTED_MAP_LAYER, -1))
        // Reopened to check its entries and to choose another layer.
        root.binding.navView.menu.performIdentifierAction(R.id.nav_map_layer, 0)
        val dialog = ShadowAlertDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val list = dialog.listView
        assertEquals(app.getString(R.string.defaultMobileLayer), list.adapter.getItem(0).toString())
        // the built-in layers, then the master config's, each once
        assertEquals(listOf(app.getString(R.string.defaultMobileLayer), app.getString(R.string.orthoMapLayer), "Sommerkarte", "Orthofoto 2023"),
            (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        // Index 1, the ortho layer, is selected, and OK stores 1.
        list.performItemClick(list.getChildAt(1), 1, 1)
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, prefs.getInt(UserRepository.PEEF_SELECTED_MAP_LAYER, 0))
    }

    @Test
    fun theDeveloperOptionsSetTheBaseUrlWhichTheApplicationReadsOnlyInDeveloperMode() {
        // developer mode is on (AppStartApplication): the drawer shows the developer options
        val root = root(loggedIn = false).get()
        // The developer options screen is built from the intent its drawer entry started.
        val options = Robolectric.buildActivity(DeveloperOptionsActivity::class.java, root.open(R.id.nav_developer)).setup().get()
        val fragment = options.supportFragmentManager.fragments.single() as PreferenceFragmentCompat
        // Setting the preference's text stores it under PREF_BASE_URL, which basePath reads below.
        fragment.findPreference<EditTextPreference>(UserRepository.PREF_BASE_URL)!!.text = "http://dev.example/"

        // Writes both flags, then builds a new application and attaches the test's base context by
        // reflection, since attachBaseContext is protected; the new Kodein container then resolves
        // "basePath" from those flags.
        fun basePath(developer: Boolean, testServer: Boolean): String {
            prefs.edit().putBoolean(UserRepository.PREF_KEY_IS_DEVELOPER_MODE_ACTIVE, developer)
                .putBoolean(UserRepository.PREF_USE_TEST_SERVER, testServer).commit()
            val fresh = ContwiseInfraApplication()
            ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", android.content.Context::class.java)
                .apply { isAccessible = true }.invoke(fresh, app.baseContext)
            return fresh.kodein.instance("basePath")
        }
        // With developer mode off, the production URL is used even though the test server flag is
        // set.
        assertEquals(app.getString(R.string.gsBaseUrlContwiseMaps), basePath(developer = false, testServer = true))
        // With developer mode on and no test server, the URL stored through the options screen is
        // used.
        assertEquals("http://dev.example/", basePath(developer = true, testServer = false))
        // With both flags on, the test server URL takes precedence over the stored URL.
        assertEquals(app.getString(R.string.gsTestBaseUrlContwiseMaps), basePath(developer = true, testServer = true))

        // the title bar names the screen, and its up arrow goes back
        assertEquals(app.getString(R.string.navDeveloper), options.supportActionBar!!.title)
        // Clicking the home item finishes the screen.
        shadowOf(options).clickMenuItem(android.R.id.home)
        assertTrue(options.isFinishing)
    }
}
