/*
 * Shows the partner company profile and lets the user log out of it. onCreate reads the token from
 * the launching intent and the name from the default shared preferences, and shows "--" when no
 * name is stored. Pressing logout shows a non-cancellable progress dialog and calls the view
 * model's register. It then removes the partner company token through PartnerCompanyHelper, clears
 * the stored token and name, and closes the activity.
 */
package at.torvaria.infra.viewcontroller.profile

import android.content.SharedPreferences
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager

import at.torvaria.baselibrary.anko.indeterminateProgressDialog
import at.torvaria.baselibrary.customviewcontroller.BaseLKodeinAppCompatActivity
import at.torvaria.infra.R
import at.torvaria.infra.controller.PartnerCompanyHelper
import at.torvaria.infra.databinding.ActivityProfilePartnercompanyBinding
import at.torvaria.infra.repository.TaskmanagementRepository
import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.infra.repository.UserRepository

import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with

import mu.KLogger
import mu.KotlinLogging

class PartnerCompanyProfileActivity : BaseLKodeinAppCompatActivity<ActivityProfilePartnercompanyBinding>() {

    override fun inflateBinding(): ActivityProfilePartnercompanyBinding {
        return ActivityProfilePartnercompanyBinding.inflate(layoutInflater)
    }

    /**
     * Holds the intent extra key that callers use to pass the partner company token to this
     * activity.
     */
    class IntentParameter {
        companion object {
            const val PARTNER_COMPANY_TOKEN = "partnerCompanyToken"
        }
    }

    // ------------------------------------------------------------------
    // Instance Fields
    // ------------------------------------------------------------------

    private val logger: KLogger = KotlinLogging.logger {}

    /**
     * Assigned in onCreate, and logout reads it, so logout must not run before onCreate.
     */
    private lateinit var pref: SharedPreferences

    /**
     * Resolved from Kodein with this activity passed as the context argument.
     */
    private val viewModel: PartnerCompanyProfileViewModel by with(this).instance()

    val userRepository: UserRepository by instance()

    val trackmanagementRepository: TrackmanagementRepository by instance()

    val taskmanagementRepository: TaskmanagementRepository by instance()

    /**
     * Server base path injected under the "basePath" tag and passed to PartnerCompanyHelper when
     * the token is removed.
     */
    private val baseUrl: String by instance(tag = "basePath")

    private val myToolbar: Toolbar
        get() = binding.includeToolbar.toolbar

    // ------------------------------------------------------------------
    // Activity Live Cycle Methods
    // ------------------------------------------------------------------

    /**
     * Sets up the toolbar, shows the stored partner company name
     * and wires the logout button.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(myToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        pref = PreferenceManager.getDefaultSharedPreferences(this@PartnerCompanyProfileActivity)
        // Null when the launching intent carries no token extra.
        partnerCompanyToken = intent.getStringExtra(IntentParameter.PARTNER_COMPANY_TOKEN)
        partnerCompanyName = pref.getString(UserRepository.PREF_PARTNER_COMPANY_NAME, null)
        setModelToView(partnerCompanyName)
        binding.buttonLogout.setOnClickListener {
            val progress = indeterminateProgressDialog(R.string.loggingOut)
            // Not cancellable, so the dialog stays on screen until the logout chain dismisses it.
            progress.setCancelable(false)
            progress.show()
            // Logout starts only after register's callback runs, and the activity finishes only
            // after the token removal callback runs.
            viewModel.register {
                progress.dismiss()
                logout {
                    progress.dismiss()
                    this.finish()
                }
            }
        }
    }

    private var partnerCompanyToken: String? = null

    private var partnerCompanyName: String? = null

    internal fun logout(closure: () -> Unit) {
        PartnerCompanyHelper.removePartnerCompanyToken(
                baseUrl,
                this)
        {
            // The preferences are cleared only inside the removal callback, so if that callback
            // never runs, the stored token and name remain.
            pref.edit().putString(UserRepository.PREF_PARTNER_COMPANY_TOKEN, null).apply()
            pref.edit().putString(UserRepository.PREF_PARTNER_COMPANY_NAME, null).apply()
            closure()
        }
    }

    private fun setModelToView(model: String?) {
        // The text is not set here directly but inside the block passed to getBindingAsync.
        getBindingAsync {
            binding.textViewName.text = model ?: "--"
        }
    }

    /**
     * Treats the toolbar's up arrow like back and reports the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

}
