/*
 * Shows a user profile passed in through the intent and offers three actions: a help web page,
 * reloading data by logging in again with stored credentials, and logging out. Logout first
 * unsubscribes all push identifiers while a progress dialog blocks input. Then, whether that
 * request succeeds or fails, it clears the geofence flag and the local track, task and user data,
 * and closes the screen. Both view models are resolved through Kodein with this activity as the
 * argument. The injected LoginHelper gets its view model and context in onCreate, before any
 * button can call login.
 */
package at.torvaria.infra.viewcontroller.profile

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager

import at.torvaria.baselibrary.anko.indeterminateProgressDialog
import at.torvaria.baselibrary.customviewcontroller.BaseLKodeinAppCompatActivity
import at.torvaria.infra.R
import at.torvaria.infra.controller.WebViewActivity
import at.torvaria.infra.dao.model.user.InfraUser
import at.torvaria.infra.dao.util.LoginHelper
import at.torvaria.infra.databinding.ActivityProfileBinding
import at.torvaria.infra.extension.parseToUriOrNull
import at.torvaria.infra.repository.TaskmanagementRepository
import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.viewcontroller.login.PushNotificationViewModel
import at.torvaria.library.storehouse.ResponseListener

import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with

import mu.KotlinLogging

class ProfileActivity :
    BaseLKodeinAppCompatActivity<ActivityProfileBinding>() {

    private val logger = KotlinLogging.logger {}

    override fun inflateBinding(): ActivityProfileBinding {
        return ActivityProfileBinding.inflate(layoutInflater)
    }

    private val myToolbar: Toolbar
        get() = binding.includeToolbar.toolbar

    /**
     * Holds the user read from the intent in onCreate.
     */
    private var contentItem: InfraUser? = null
    private val viewModel: ProfileViewModel by with(this as FragmentActivity).instance()

    private val pushNotificationViewModel: PushNotificationViewModel by with(this as FragmentActivity).instance()

    val userRepository: UserRepository by injector.instance()
    val trackmanagementRepository: TrackmanagementRepository by injector.instance()
    val taskmanagementRepository: TaskmanagementRepository by injector.instance()

    val loginHelper: LoginHelper by injector.instance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(myToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The `!!` makes the activity crash with NullPointerException if it is started without an
        // InfraUser under IntentParameter.DATA.
        val data = intent.getParcelableExtra<InfraUser>(IntentParameter.DATA)!!
        contentItem = data
        setModelToView(data)

        // These fields must be set before the load-data button can trigger login.
        loginHelper.pushNotificationViewModel = pushNotificationViewModel
        loginHelper.context = this

        binding.tileViewHelp.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            // The extras are passed under the "Title" and "HtmlContent" keys, so these keys must
            // match what WebViewActivity reads.
            intent.putExtra("Title", getString(R.string.help))
            intent.putExtra(
                "HtmlContent",
                getString(R.string.helpLink)
            )
            startActivity(intent)
        }

        binding.buttonLoadData.setOnClickListener {
            // Missing preferences fall back to empty strings, and the elvis operator also turns a
            // null return into "". All three values go to login, and the activity finishes when
            // login invokes its callback.
            val username = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(UserRepository.PREF_KEY_USERNAME, "") ?: ""
            val password = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(UserRepository.PREF_KEY_PASSWORD, "") ?: ""
            val jwt = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(UserRepository.PREF_KEY_JWT, "") ?: ""
            loginHelper.login(username, password, jwt, lifecycleScope, false, true) {
                finish()
            }
        }

        binding.buttonLogout.setOnClickListener {
            val progress = indeterminateProgressDialog(R.string.loggingOut)
            // The dialog cannot be cancelled, so the user cannot leave or tap again while
            // unsubscription is pending.
            progress.setCancelable(false)
            progress.show()
            viewModel.unsubscribeAll {
                // Loading leaves the dialog showing. Error and Success both dismiss it and log
                // out, so the local logout happens even if the server request fails.
                when (it) {
                    is ResponseListener.Loading -> {
                        //Loading
                    }
                    is ResponseListener.Error -> {
                        progress.dismiss()
                        logout()
                    }
                    is ResponseListener.Success -> {
                        progress.dismiss()
                        logout()
                    }
                }
            }
        }
    }

    /**
     * Clears the geofence flag and the local repositories before finish, so nothing from this user
     * stays on the device after the screen closes.
     */
    internal fun logout() {
        viewModel.clearGeofenceIsSet()
        trackmanagementRepository.deleteLocalData()
        taskmanagementRepository.deleteLocalTasks()
        userRepository.deleteLocalUser()
        finish()
    }

    private fun setModelToView(model: InfraUser) {
        getBindingAsync {
            // If the avatar path parses to a URI, it is shown. Otherwise, for example with a null
            // path, a placeholder drawable tinted with SRC_IN in colorGsGrau2 is set as the
            // image's foreground.
            if (model.avatarImagePath?.parseToUriOrNull() != null) {
                binding.sdvProfileImage.setImageURI(model.avatarImagePath?.parseToUriOrNull())
            } else {
                val foregroundImage = ContextCompat.getDrawable(
                    this@ProfileActivity,
                    R.drawable.ic_new_profile_white_padding
                )
                foregroundImage?.setColorFilter(
                    ContextCompat.getColor(
                        this@ProfileActivity,
                        R.color.colorGsGrau2
                    ), PorterDuff.Mode.SRC_IN
                )
                binding.sdvProfileImage.foreground = foregroundImage
            }
            // When both names are null or empty, the full-name view is hidden. Otherwise the
            // non-null parts are joined with a space, so "Anna" plus a null last name shows
            // "Anna". The mandator name is shown in both cases.
            if (model.firstname.isNullOrEmpty() && model.lastname.isNullOrEmpty()) {
                binding.textViewFullname.visibility = View.GONE
                binding.textViewMandant.text = model.mandatorName
            } else {
                binding.textViewFullname.text =
                    mutableListOf(model.firstname, model.lastname).filterNotNull()
                        .joinToString(" ")
                binding.textViewFullname.visibility = View.VISIBLE
                binding.textViewMandant.text = model.mandatorName
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation behaves like back, and returning true marks the event as handled.
        onBackPressed()
        return true
    }

    class IntentParameter {
        companion object {
            /**
             * Extra key under which callers must put the InfraUser that onCreate requires.
             */
            const val DATA = "data"
        }
    }
}
