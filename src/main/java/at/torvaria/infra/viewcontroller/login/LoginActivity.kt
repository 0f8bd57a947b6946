/*
 * Runs the login screen, where the user picks a provider from a dropdown and then signs in either
 * with a username and password or through an AppAuth OAuth flow. Each dropdown label maps to a
 * provider id, and the chosen id is saved in preferences; it decides which form fields are shown
 * and which login path runs. Pressing the login button runs a validator whose success handler
 * calls login(). That method either passes the credentials to LoginHelper or starts OAuth. The
 * OAuth path goes through discovery, then the authorization intent, then onActivityResult, then a
 * token exchange, then a provider JWT from UserRepository, then clearing local data, and finally
 * LoginHelper.login. A second panel handles password reset with its own email validator.
 */
package at.torvaria.infra.viewcontroller.login

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import at.torvaria.infra.R
import at.torvaria.infra.dao.util.Configuration
import at.torvaria.infra.dao.util.LoginHelper
import at.torvaria.infra.databinding.ActivityLoginBinding
import at.torvaria.infra.repository.TaskmanagementRepository
import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.view.component.MaterialSpinnerAdapter
import at.torvaria.infra.viewcontroller.protocol.showAlert
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import mu.KotlinLogging
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import nlab.com.simplevalidation.Validation
import nlab.com.simplevalidation.ValidationData
import nlab.com.simplevalidation.ValidationDelegate
import kotlinx.coroutines.launch

class LoginActivity : KodeinAppCompatActivity() {

    /**
     * Stays null until onCreate inflates the layout, so the binding getter throws if it is used
     * before that.
     */
    private var _binding: ActivityLoginBinding? = null

    private lateinit var mAuthService: AuthorizationService
    /**
     * Replaced once discovery succeeds and again when the authorization result arrives, then
     * updated with the token response.
     */
    private var mAuthState: AuthState? = null
    /**
     * Assigned only inside loginOAuth, so it must not be read before an OAuth login has started.
     */
    private lateinit var mConfiguration: Configuration
    lateinit var prefs: SharedPreferences
    /**
     * Keys are the labels shown in the dropdown and values are the provider ids stored in
     * preferences; the linked map keeps the dropdown in insertion order.
     */
    lateinit var loginMap: LinkedHashMap<String, String>
    /**
     * Provider ids taken from a resource array; these ids use the OAuth flow instead of a username
     * and password.
     */
    private lateinit var oauthLogins: Array<String>

    /**
     * Built lazily on the first login click; success starts login() and any failure goes to the
     * shared error dialog.
     */
    private val validator: Validation by lazy {
        Validation(object :
            ValidationDelegate {
            override fun validationSuccess(data: HashMap<String, String>) {
                login()
            }

            override fun validationError(
                data: HashMap<String, String>,
                error: ArrayList<ValidationData>
            ) =
                this@LoginActivity.validationError(data, error)
        })
    }

    /**
     * On first use this registers an email rule on formEmail, so the reset runs only when that
     * field holds a valid address.
     */
    private val resetPasswordValidator: Validation by lazy {
        val v = Validation(object :
            ValidationDelegate {
            override fun validationSuccess(data: HashMap<String, String>) {
                resetPassword()
            }

            override fun validationError(
                data: HashMap<String, String>,
                error: ArrayList<ValidationData>
            ) =
                this@LoginActivity.validationError(data, error)
        })
        v.register().emailRule(
            binding.formEmail.formEditText,
            binding.formEmail.formTextInputLayout,
            getString(R.string.enterValidEmail),
            getString(R.string.emailInvalidInfo),
            "mailInvalid"
        )

        v
    }

    val logger = KotlinLogging.logger {}
    /**
     * Resolved through Kodein with this activity as the FragmentActivity context.
     */
    private val pushNotificationViewModel: PushNotificationViewModel by with(this as FragmentActivity).instance()
    internal val binding get() = _binding!!
    internal val userRepository: UserRepository by instance()
    internal val trackmanagementRepository: TrackmanagementRepository by instance()
    internal val taskmanagementRepository: TaskmanagementRepository by instance()
    internal val loginHelper: LoginHelper by instance()

    /**
     * Request code that ties the authorization intent in loginOAuth to its result in
     * onActivityResult.
     */
    private val RC_AUTH = 100

    private val myToolbar get() = binding.includeToolbar.toolbar


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(myToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        prefs = PreferenceManager.getDefaultSharedPreferences(this)

        loginMap = linkedMapOf(
            getString(R.string.loginWithCriteria_mapsContact) to getString(R.string.mapsContact),
            getString(R.string.loginWithCriteria_oeav) to getString(R.string.oeav),
            getString(R.string.loginWithCriteria_naf) to getString(R.string.naf),
            getString(R.string.loginWithCriteria_dav) to getString(R.string.dav)
        )

        // The push notification view model and context are handed to loginHelper before any login
        // can run.
        pushNotificationViewModel.loadSubscribedTopics()
        loginHelper.setPushNotificationViewModel(pushNotificationViewModel)
        loginHelper.context = this

        oauthLogins = resources.getStringArray(R.array.oauthLogins)

        mAuthService = AuthorizationService(this)

        // Clicking only runs validation; login() is reached only through the validator's success
        // callback.
        binding.buttonLogin.setOnClickListener { validator.validation() }

        val os = loginMap.keys.toTypedArray()
        val dataAdapter = MaterialSpinnerAdapter(this, android.R.layout.simple_dropdown_item_1line, os)
        binding.formSelectLogin.setAdapter(dataAdapter)

        // On first launch no provider is saved yet, so mapsContact is written as the default and
        // used for preselection.
        var favLogin = prefs.getString(UserRepository.PREF_LOGIN_WITH, null)
        if (favLogin == null) {
            prefs.edit().putString(UserRepository.PREF_LOGIN_WITH, getString(R.string.mapsContact)).apply()
            favLogin = getString(R.string.mapsContact)
        }

        // This listener must be registered before the setText call below, because that call is
        // what sets the initial field visibility.
        binding.formSelectLogin.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Saves the provider id, not the label; a label missing from loginMap saves null,
                // which SharedPreferences treats as removing the key.
                prefs.edit().putString(UserRepository.PREF_LOGIN_WITH, loginMap[s.toString()]).apply()
                if (s.toString() == getString(R.string.loginWithCriteria_mapsContact)) {
                    binding.tvForgotPassword.visibility = View.VISIBLE
                } else {
                    binding.tvForgotPassword.visibility = View.GONE
                }
                // OAuth logins need no username and password
                if (oauthLogins.contains(loginMap[s.toString()])) {
                    binding.formUsername.visibility = View.GONE
                    binding.formPassword.visibility = View.GONE
                } else {
                    binding.formUsername.visibility = View.VISIBLE
                    binding.formPassword.visibility = View.VISIBLE
                }
            }

        })

        // Preselects the label whose value equals the saved provider id. If none matches, the text
        // becomes empty and the listener runs with no provider.
        binding.formSelectLogin.setText(loginMap.entries.firstOrNull { it.value == favLogin }?.key)

        // The login and forgot-password panels are swapped by visibility, with only one shown at a
        // time.
        binding.tvForgotPassword.setOnClickListener {
            binding.llLogin.visibility = View.GONE
            binding.llForgotPassword.visibility = View.VISIBLE
        }

        binding.buttonResetPassword.setOnClickListener {
            resetPasswordValidator.validation()
        }

        binding.buttonBackToLogin.setOnClickListener {
            binding.llForgotPassword.visibility = View.GONE
            binding.llLogin.visibility = View.VISIBLE
        }
    }

    /**
     * reset password
     */
    internal fun resetPassword() {
        val email = binding.formEmail.text.toString().trim()

        // The coroutine is tied to the activity lifecycle, so it is cancelled if the activity is
        // destroyed mid-request.
        lifecycleScope.launch {
            val response = userRepository.resetPassword(email).async(this).await()

            // On success the server's message is shown and the form goes back to the login panel
            // with the email cleared; on failure errorMessage is used as a string resource id.
            if (response.hasData()) {
                showAlert(getString(R.string.info), response.data!!, this@LoginActivity)
                binding.llForgotPassword.visibility = View.GONE
                binding.llLogin.visibility = View.VISIBLE
                binding.formEmail.text?.clear()

            } else {
                showAlert(getString(R.string.info), getString(response.errorMessage!!), this@LoginActivity)
            }
        }
    }

    /**
     * Reads the trimmed credentials, saves them in preferences and picks the path from the
     * selected label's provider id.
     */
    internal fun login() {
        val user = binding.formUsername.text.toString().trim()
        val pass = binding.formPassword.text.toString().trim()

        prefs.edit().putString(UserRepository.PREF_KEY_USERNAME, user).apply()
        prefs.edit().putString(UserRepository.PREF_KEY_PASSWORD, pass).apply()

        // An empty or unknown label falls back to mapsContact; the OAuth path runs only if that id
        // appears in oauthLogins.
        val these = loginMap[binding.formSelectLogin.text.toString()] ?: getString(R.string.mapsContact)
        if (oauthLogins.contains(these)) {
            loginOAuth()
        } else {
            // The token is null on the credential path; the activity finishes once LoginHelper
            // calls back.
            loginHelper.login(user, pass, null, lifecycleScope) {
                finish()
            }
        }
    }

    /**
     * Fetches the discovery document asynchronously; the callback builds the authorization request
     * and launches it, and the result comes back in onActivityResult.
     */
    private fun loginOAuth() {

        mConfiguration = Configuration.getInstance(this)!!

        AuthorizationServiceConfiguration.fetchFromUrl(
            mConfiguration.discoveryUri!!
        ) { config, ex ->
            if (ex != null) {
                // If discovery fails, nothing is launched and the user stays on the login screen.
                return@fetchFromUrl
            }
            // Creates a fresh AuthState from the discovered endpoints.
            mAuthState = AuthState(config!!)

            val authRequestBuilder = AuthorizationRequest.Builder(
                config,
                mConfiguration.clientId!!,
                "code",  // the response_type value: we want a code
                mConfiguration.redirectUri!!
            )

            val authRequest = authRequestBuilder
                .setScope(mConfiguration.scope)
                .build()

            val authIntent = mAuthService.getAuthorizationRequestIntent(authRequest)
            startActivityForResult(authIntent, RC_AUTH)
        }
    }

    //for validator
    internal fun validationError(data: HashMap<String, String>, error: ArrayList<ValidationData>) {
        // Shows only the first validation error, in a dialog that can only be closed with OK; an
        // empty error list would make first() throw.
        val dlg = AlertDialog.Builder(this)
        dlg.setTitle(getString(R.string.info))
        val firstError = error.first()
        dlg.setMessage(firstError.info)
        dlg.setCancelable(false)
        dlg.setPositiveButton(android.R.string.ok) { _, _ ->
        }
        dlg.create().show()
    }

    //onActivityResult
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RC_AUTH results are handled; any other request code, a null intent or a result with
        // neither response nor exception shows the generic login error.
        if (requestCode == RC_AUTH) {
            if (data != null) {
                val resp = AuthorizationResponse.fromIntent(data)
                val ex = AuthorizationException.fromIntent(data)

                if (resp != null || ex != null) {
                    // The auth state is rebuilt from whichever of the response or the exception is
                    // present.
                    mAuthState = AuthState(resp, ex)
                }

                if (resp != null) {
                    // Exchanges the authorization code for tokens; the callback's resp and ex
                    // shadow the outer variables.
                    mAuthService.performTokenRequest(
                        resp.createTokenExchangeRequest(), AuthorizationService.TokenResponseCallback { resp, ex ->

                            mAuthState?.update(resp, ex)

                            if (resp != null) {
                                lifecycleScope.launch {
                                    var token: String? = null
                                    val these = loginMap[binding.formSelectLogin.text.toString()] ?: getString(R.string.mapsContact)
                                    // naf stores the access token and dav stores the ID token
                                    // under the same preference key before asking UserRepository
                                    // for a JWT. Other OAuth providers keep the token null.
                                    when (these) {
                                        getString(R.string.naf) -> {
                                            prefs.edit().putString(UserRepository.PREF_KEY_ACCESS_TOKEN, resp.accessToken).apply()
                                            token = userRepository.authenticateJWTNaf().async(this).await().data
                                        }
                                        getString(R.string.dav) -> {
                                            prefs.edit().putString(UserRepository.PREF_KEY_ACCESS_TOKEN, resp.idToken).apply()
                                            token = userRepository.authenticateJWTDav().async(this).await().data
                                        }
                                    }

                                    // Local track and task data are deleted before the new login
                                    // so data from a previous account does not carry over.
                                    trackmanagementRepository.deleteLocalData()
                                    taskmanagementRepository.deleteLocalTasks()

                                    // The username and password fields are hidden for OAuth
                                    // providers, but whatever text they still hold is passed
                                    // through alongside the token.
                                    loginHelper.login(binding.formUsername.text.toString(), binding.formPassword.text.toString(),
                                        token, lifecycleScope) {
                                        finish()
                                    }
                                }
                            } else {
                                // The token exchange returned no response, so a generic login
                                // error is shown.
                                showAlert(getString(R.string.error), getString(R.string.loginProblem), this)
                            }
                        })
                } else if (ex != null) {
                    showAlert(getString(R.string.error), getString(R.string.loginProblem), this)
                }
            } else {
                showAlert(getString(R.string.error), getString(R.string.loginProblem), this)
            }
        } else {
            showAlert(getString(R.string.error), getString(R.string.loginProblem), this)
        }
    }

    /**
     * The toolbar's up arrow behaves like the back button, and returning true marks the navigation
     * as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
