/*
 * Drives the login screens end to end against the shared test server. rootAndLogin starts
 * RootActivity, waits for its startup coroutines to end and opens LoginActivity from the drawer.
 * The other helpers fill the forms and then settle until the screen finishes or a new alert
 * appears. For OAuth, startOAuth picks a type and scans the started activities for AppAuth's
 * request; signIn reads the sign-in page over HTTPS and returns an AuthorizationResponse as the
 * activity result. onWorker runs suspend repository calls on IO while pumping the main looper, and
 * installBrowser registers a browser package before any OAuth test.
 */
package at.torvaria.infra.viewcontroller.login

import at.torvaria.infra.pick
import at.torvaria.infra.settle
import android.app.Activity
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.Signature
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import at.torvaria.infra.AppStartTest
import at.torvaria.infra.R
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.AppStartApplication
import stubfirebase.ShadowFirebaseMessaging
import at.torvaria.infra.viewcontroller.profile.ProfileActivity
import at.torvaria.infra.viewcontroller.root.RootActivity
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.instance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.time.Duration
import java.util.Locale

/**
 * Logging in from the root screen's drawer: with user name and password, a forgotten password, and OAuth
 * (naf) through AppAuth, whose sign-in service's discovery document and token endpoint the stand-in serves
 * over HTTPS at the app's fixed https://login.example/ (hosts file and trust store of the test run).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppStartApplication::class, shadows = [ShadowFirebaseMessaging::class],
    instrumentedPackages = ["com.google.firebase.messaging"])
/**
 * Keeps Robolectric from installing Conscrypt as the security provider, so HTTPS calls use the
 * JVM's default TLS stack.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
class LoginJobsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            // The server is started once for the whole class. AppStartTest.server stays the same
            // object that stopServer later stops and that the tests query for state.
            AppStartTest.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = AppStartTest.server.stop()
    }

    /**
     * A getter, because Robolectric gives each test a new Application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /** An alert shown after [before], not a progress dialog: the answer of what was asked. */
    private fun newAlert(before: android.app.AlertDialog?) =
        ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== before && it !is ProgressDialog }

    /** The root screen as started, and the login screen its drawer entry opens. */
    private fun rootAndLogin(): Pair<ActivityController<RootActivity>, LoginActivity> {
        // setup() runs RootActivity through create, start, resume and visible in one call.
        val controller = Robolectric.buildActivity(RootActivity::class.java).setup()
        val root = controller.get()
        // the start's login attempt (no stored user) has ended
        settle { root.lifecycleScope.coroutineContext[Job]!!.children.none() }
        // The drawer's login entry starts LoginActivity. nextStartedActivity removes that intent
        // from the shadow's queue, so a second read would not return it.
        root.binding.navView.menu.performIdentifierAction(R.id.nav_login, 0)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        // The login screen is built from the very intent the drawer sent, so its extras match a
        // real start.
        return controller to Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    private fun LoginActivity.logIn(username: String, password: String) {
        binding.formUsername.formEditText.setText(username)
        binding.formPassword.getFormEditText().setText(password)
        // The alert that was latest before the click is kept so that settle can tell a new answer
        // apart from an old one.
        val before = ShadowAlertDialog.getLatestAlertDialog()
        binding.buttonLogin.performClick()
        // Success finishes the screen and a refusal shows an alert, so waiting for either covers
        // both outcomes without a fixed delay.
        settle { isFinishing || newAlert(before) }
    }

    /** Runs a repository call off the main thread while the main looper runs what it posts. */
    private fun <T> onWorker(block: suspend CoroutineScope.() -> T): T {
        // The block runs on an IO thread because the repository calls below expect to be called
        // off the main thread.
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        // Anything the block posts to the main looper only runs when the test thread idles it, so
        // the loop keeps pumping until the Deferred completes. Without it the call could wait
        // forever on the main looper.
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // The Deferred has already completed, so runBlocking only returns its value or rethrows
        // its failure.
        return runBlocking { result.await() }
    }

    /** Chooses the login type by tapping the "Anmelden mit" field and the type in its list. */
    private fun LoginActivity.loginWith(type: Int) = pick(binding.formSelectLogin.getFormEditText() as AutoCompleteTextView, app.getString(type))

    /**
     * Reads the latest AlertDialog; this fails if no alert has been shown yet.
     */
    private fun alertMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    /**
     * Entry visibility in the drawer menu is how the tests see whether the root screen treats the
     * user as logged in.
     */
    private fun visible(root: RootActivity, id: Int) = root.binding.navView.menu.findItem(id).isVisible

    @Test
    fun logInWithUserNameAndPasswordAfterAnEmptyFormAndAWrongPasswordWereRefused() {
        val (controller, login) = rootAndLogin()
        val root = controller.get()
        // Before any login the profile entry is hidden.
        assertFalse(visible(root, R.id.nav_profile))

        login.logIn("", "")
        // An empty form and a wrong password get the same message.
        assertEquals(app.getString(R.string.invalidUsernameOrPassword), alertMessage())
        login.logIn("anna", "falsch")
        assertEquals(app.getString(R.string.invalidUsernameOrPassword), alertMessage())
        // After both refusals the screen is still open.
        assertFalse(login.isFinishing)

        login.logIn("anna", "Wander2024!")
        assertTrue(login.isFinishing)
        // A JWT is three base64url parts joined by dots, so a stored token must contain exactly
        // two dots.
        assertTrue(prefs.getString(UserRepository.PREF_KEY_JWT, null)!!.count { it == '.' } == 2)
        // topic data of the push registration: the user, the mandator and the chosen member group
        val data = AppStartTest.server.state().getAsJsonArray("devices").single().asJsonObject.getAsJsonObject("data")
        // These values are read from the server's record of the device registered for push, after
        // the successful login.
        assertEquals(1, data["userId"].asInt)
        assertEquals(7, data["mandatorId"].asInt)
        // The mandator name reaches the server URL-encoded, with the space as %20.
        assertEquals("Wegeverband%20Musterdorf", data["mandatorName"].asString)
        // The locale follows the JVM default, so the assertion holds whatever language the test
        // run uses.
        assertEquals(Locale.getDefault().language, data["locale"].asString)
        assertEquals(11, data["memberGroupId"].asInt)
        assertEquals("Bauhof", data["memberGroupName"].asString)

        // back on the root screen the drawer shows the logged-in entries
        controller.pause().resume()
        // Pausing and resuming the root screen makes it reload the user. The settle waits until
        // both the drawer entry and the user object are in place.
        settle { visible(root, R.id.nav_profile) && root.user != null }
        assertTrue(visible(root, R.id.nav_profile))
        // Once logged in, the login entry is hidden and the map entry is shown.
        assertFalse(visible(root, R.id.nav_login))
        assertTrue(visible(root, R.id.nav_map))
        assertEquals("anna", root.user!!.username)
    }

    @Test
    fun forgotPasswordSendsTheRequestAndShowsTheServersAnswers() {
        val login = rootAndLogin().second
        login.binding.tvForgotPassword.performClick()
        // The forgot-password link swaps the login form for the reset form.
        assertEquals(View.VISIBLE, login.binding.llForgotPassword.visibility)
        // Each reset fills the address, notes the previous alert and waits for a new one, so every
        // answer is read fresh.
        fun reset(email: String): String {
            login.binding.formEmail.formEditText.setText(email)
            val before = ShadowAlertDialog.getLatestAlertDialog()
            login.binding.buttonResetPassword.performClick()
            settle { newAlert(before) }
            return alertMessage()
        }
        // An address without @ is refused before any request is sent. That answer comes in a plain
        // dialog, so it is read through ShadowDialog and android.R.id.message rather than through
        // alertMessage().
        login.binding.formEmail.formEditText.setText("keine-adresse")
        login.binding.buttonResetPassword.performClick()
        assertEquals(app.getString(R.string.emailInvalidInfo),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())

        // The three addresses draw the server's three answers: unknown address, mail sending
        // failed, and mail sent.
        assertEquals(app.getString(R.string.userForgotPwdNotFound), reset("niemand@musterdorf.example"))
        assertEquals(app.getString(R.string.userForgotPwdSendMailFailed), reset("carla.moser@musterdorf.example"))
        assertEquals(app.getString(R.string.emailResetInfo), reset("anna.berger@musterdorf.example"))
        // After the successful reset the login form is visible again.
        assertEquals(View.VISIBLE, login.binding.llLogin.visibility)
    }

    @Test
    fun theLoginTypeChoiceIsStoredAndOAuthTypesNeedNoPassword() {
        val login = rootAndLogin().second
        // first start: the maps account
        assertEquals(app.getString(R.string.mapsContact), prefs.getString(UserRepository.PREF_LOGIN_WITH, null))
        assertEquals(View.VISIBLE, login.binding.tvForgotPassword.visibility)

        // This type still asks for a password but hides the forgotten-password link. The stored
        // value is the short key "oeav", not the label shown in the list.
        login.loginWith(R.string.loginWithCriteria_oeav)
        assertEquals("oeav", prefs.getString(UserRepository.PREF_LOGIN_WITH, null))
        assertEquals(View.VISIBLE, login.binding.formPassword.visibility)
        assertEquals(View.GONE, login.binding.tvForgotPassword.visibility)

        // This type hides both user name and password, since the sign-in happens in the browser.
        login.loginWith(R.string.loginWithCriteria_dav)
        assertEquals("dav", prefs.getString(UserRepository.PREF_LOGIN_WITH, null))
        assertEquals(View.GONE, login.binding.formUsername.visibility)
        assertEquals(View.GONE, login.binding.formPassword.visibility)

        // the next login screen opens on the stored choice
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // A new LoginActivity reads the stored key back and shows its label in the selection
        // field.
        assertEquals(app.getString(R.string.loginWithCriteria_dav), again.binding.formSelectLogin.text.toString())
    }

    /**
     * Chooses the OAuth login [type] and presses the login button: the authorization request, built from the discovery
     * document, goes to the browser (the screens and permission requests started before it are passed over).
     */
    private fun LoginActivity.startOAuth(type: Int): ShadowActivity.IntentForResult {
        // Both fields must be hidden before the click, or the click would be a password login.
        loginWith(type)
        assertEquals(View.GONE, binding.formUsername.visibility)
        assertEquals(View.GONE, binding.formPassword.visibility)
        // After the click the screen starts AppAuth's management activity, usually after other
        // screens or permission requests.
        binding.buttonLogin.performClick()
        var authStart: ShadowActivity.IntentForResult? = null
        settle {
            // generateSequence drains the queue of started activities until it runs dry. The first
            // one carrying "authIntent" is kept and everything started before it is dropped.
            authStart = generateSequence { shadowOf(this).nextStartedActivityForResult }.firstOrNull { it.intent.hasExtra("authIntent") }
            authStart != null
        }
        // settle only returns early once authStart is set, so a timeout leaves it null and this
        // line fails.
        return authStart!!
    }

    /**
     * The browser's part: opens the authorization request at the sign-in stand-in and follows its link back to the app
     * with [code]; a code the page does not offer is handed back as it is.
     */
    private fun LoginActivity.signIn(started: ShadowActivity.IntentForResult, code: String) {
        // AppAuth puts the serialized request in the "authRequest" extra; the response below must
        // be built from it for the state check to pass.
        val request = AuthorizationRequest.jsonDeserialize(started.intent.getStringExtra("authRequest")!!)
        // The page is fetched over real HTTPS from the test server at the URL the browser would
        // open.
        val page = URL(started.intent.getParcelableExtra<Intent>("authIntent")!!.data.toString()).readText()
        // Every href on the page is parsed after turning &amp; back into &. The first one whose
        // code parameter equals the wanted code is taken.
        val link = Regex("href=\"([^\"]+)\"").findAll(page).map { Uri.parse(it.groupValues[1].replace("&amp;", "&")) }
            .firstOrNull { it.getQueryParameter("code") == code }
        // A matched link supplies the code and state as the server wrote them. Otherwise the code
        // is set directly, with the request's own state, so the response passes AppAuth's state
        // check and any failure comes from the token exchange.
        val response = link?.let { AuthorizationResponse.Builder(request).fromUri(it).build() }
            ?: AuthorizationResponse.Builder(request).setAuthorizationCode(code).setState(request.state).build()
        // The response goes back as RESULT_OK for the very intent that was started for a result,
        // as AppAuth's management activity would return it.
        shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, response.toIntent())
    }

    @Test
    fun oauthLoginRunsTheAuthorizationRequestAndTheTokenExchangeAndAnExpiredJwtIsNotRenewed() {
        // The browser must exist before the OAuth click, since AppAuth picks a browser when it
        // builds the request.
        installBrowser()
        val (controller, login) = rootAndLogin()
        val root = controller.get()
        val started = login.startOAuth(R.string.loginWithCriteria_naf)
        val browser = started.intent.getParcelableExtra<Intent>("authIntent")!!
        val uri = browser.data!!
        // Clearing the query leaves only scheme, host and path, which are compared against the
        // endpoint from the discovery document.
        assertEquals("https://login.example/oauth/authorize", uri.buildUpon().clearQuery().build().toString())
        assertEquals("infra-app", uri.getQueryParameter("client_id"))
        assertEquals("code", uri.getQueryParameter("response_type"))
        assertEquals("openid profile", uri.getQueryParameter("scope"))
        val redirect = Uri.parse(uri.getQueryParameter("redirect_uri"))
        // The redirect uses the app's custom scheme with a single slash after the colon.
        assertEquals(Uri.parse("at.torvaria.infra:/oauth2redirect"), redirect)
        // the redirect comes back to AppAuth's receiver activity of the manifest
        val back = Intent(Intent.ACTION_VIEW, redirect).addCategory(Intent.CATEGORY_BROWSABLE)
        // Resolving a browsable VIEW of the redirect proves the manifest routes it to AppAuth's
        // receiver and not to some other activity.
        assertEquals("net.openid.appauth.RedirectUriReceiverActivity", app.packageManager.resolveActivity(back, 0)!!.activityInfo.name)

        // the browser opens the request at the sign-in stand-in and follows its link with anna's NAF code back to the app
        login.signIn(started, "naf-code-anna")
        // A finished screen marks the end of the code exchange and of the login at the main API.
        settle { login.isFinishing }

        // the token endpoint's access token got a JWT of anna from the main API (login/naf), LoginHelper logged her in
        assertTrue(login.isFinishing)
        // The resume makes the root screen reload the user stored by the OAuth login.
        controller.pause().resume()
        settle { root.user != null && visible(root, R.id.nav_profile) }
        // The first name comes from the profile of the user the main API returned.
        assertEquals("Anna", root.user!!.firstname)
        assertTrue(visible(root, R.id.nav_profile))

        // JWT expiry check: an OAuth login's expired JWT is not renewed from stored credentials
        val users = (app as KodeinAware).kodein.instance<UserRepository>()
        // With a lifetime of zero the server issues a JWT that is already expired.
        AppStartTest.server.setJwtLifetime(Duration.ZERO)
        // async(this) runs the repository call inside the worker scope; data is the token string.
        val expired = onWorker { users.authenticateJWT("anna", "Wander2024!").async(this).await().data }
        // The expired token is stored together with a user name and password, so renewing it would
        // be possible in principle. The stored login type is still the OAuth one chosen by
        // startOAuth.
        prefs.edit().putString(UserRepository.PREF_KEY_JWT, expired).putString(UserRepository.PREF_KEY_USERNAME, "anna")
            .putString(UserRepository.PREF_KEY_PASSWORD, "Wander2024!").commit()
        // The normal lifetime is restored, so any renewal from here on gets a valid token.
        AppStartTest.server.setJwtLifetime(Duration.ofHours(1))
        val check = onWorker { users.checkJWTExpired().async(this).await() }
        // With an OAuth login type the check asks the user to sign in again instead of using the
        // stored password.
        assertEquals(R.string.pleaseAuthenticateForUsingApp, check.errorMessage)
        // The token in the preferences is left exactly as it was.
        assertEquals(expired, prefs.getString(UserRepository.PREF_KEY_JWT, null))
        // a password login's is
        prefs.edit().putString(UserRepository.PREF_LOGIN_WITH, app.getString(R.string.mapsContact)).commit()
        // Now the check renews the token from the stored credentials and returns data.
        assertTrue(onWorker { users.checkJWTExpired().async(this).await() }.hasData())
        // A new token has replaced the expired one.
        assertNotEquals(expired, prefs.getString(UserRepository.PREF_KEY_JWT, null))
    }

    @Test
    fun davLoginSendsTheIdTokenToTheMainApiAndAnUnknownCodeIsRefused() {
        installBrowser()
        val (controller, login) = rootAndLogin()
        val root = controller.get()
        // a code the sign-in service does not know: the token exchange fails
        val before = ShadowAlertDialog.getLatestAlertDialog()
        // The page offers no link with this code, so signIn sends it through unchanged and the
        // token endpoint rejects it.
        login.signIn(login.startOAuth(R.string.loginWithCriteria_dav), "unbekannt")
        settle { newAlert(before) }
        // The failed exchange is shown as a general login problem, and the screen stays open for
        // another try.
        assertEquals(app.getString(R.string.loginProblem), alertMessage())
        assertFalse(login.isFinishing)

        // anna's DAV code: the token response's ID token passes AppAuth's checks and logs her in at the main API
        login.signIn(login.startOAuth(R.string.loginWithCriteria_dav), "dav-code-anna")
        settle { login.isFinishing }
        assertTrue(login.isFinishing)
        controller.pause().resume()
        settle { root.user != null && visible(root, R.id.nav_profile) }
        // The profile entry starts ProfileActivity; its intent is taken from the application's
        // queue of started activities.
        root.binding.navView.menu.performIdentifierAction(R.id.nav_profile, 0)
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The profile fills its name in asynchronously, so the test waits until the text is no
        // longer blank.
        settle { profile.binding.textViewFullname.text.isNotBlank() }
        // First name and last name are joined with a space.
        assertEquals("Anna Berger", profile.binding.textViewFullname.text.toString())
    }

    /** A browser on the device, as AppAuth looks for one (VIEW of http and https, signed package). */
    private fun installBrowser() {
        val pm = shadowOf(app.packageManager)
        val name = "org.example.browser"
        val component = ComponentName(name, "$name.Browser")
        // The component is added only if missing, so calling this twice within a test does no
        // harm.
        pm.addActivityIfNotPresent(component)
        // Any signature works here; only its presence on the package matters for these tests.
        @Suppress("DEPRECATION")
        pm.getInternalMutablePackageInfo(name).signatures = arrayOf(Signature("0102"))
        // The filter must be browsable and default and cover both http and https for the activity
        // to count as a browser.
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
            addDataScheme("https")
        })
    }
}
