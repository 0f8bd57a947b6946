/*
 * Shows a partner-company web page in a WebView. The URL is built from the signed-in user's stored
 * JWT and mandator data, or from a stored partner-company token when no user is authenticated.
 * onCreate clears session cookies, builds the URL, installs a WebChromeClient that answers
 * geolocation prompts and file-upload requests, and then loads the page. A file request from the
 * page is held in uploadMessage until a cancel, the image picker's callback or onActivityResult
 * answers it and clears the field. The lifecycle callbacks pass pause, resume and destroy on to
 * the WebView.
 */
package at.torvaria.infra.controller

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import at.torvaria.baselibrary.util.PermissionUtils
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.user.InfraUser
import at.torvaria.infra.databinding.ActivityPartnercompanyBinding
import at.torvaria.infra.repository.UserRepository
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import gun0912.tedimagepicker.builder.TedImagePicker
import gun0912.tedimagepicker.builder.type.MediaType

class PartnerCompanyActivity : KodeinAppCompatActivity() {

    /**
     * Set in onCreate and cleared in onDestroy; the binding getter throws through !! if read
     * outside that span.
     */
    private var _binding: ActivityPartnercompanyBinding? = null
    /**
     * Built once in onCreate; the !! at load time relies on both user branches assigning it.
     */
    private var callerUrl: String? = null
    /**
     * The WebView's pending file-chooser callback, at most one at a time. A new request first
     * answers the old one with null, and each completion path sets the field back to null so a
     * callback is not answered twice.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Lets onActivityResult recognise the result of the system file chooser started from the
     * dialog.
     */
    val REQUEST_SELECT_FILE = 100

    private val binding: ActivityPartnercompanyBinding
        get() = _binding!!

    private val myToolbar: Toolbar
        get() = binding.includeToolbar.toolbar

    private val baseUrl: String by instance(tag = "basePath")
    private val userRepository by instance<UserRepository>()

    /**
     * Read from the repository's current value on each access, so it is null when no user is
     * authenticated or the data is not loaded.
     */
    val user: InfraUser?
        get() = userRepository.authenticatedUser.value?.data

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityPartnercompanyBinding.inflate(layoutInflater)

        setContentView(binding.root)

        setSupportActionBar(myToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val user = this.user

        val context = this
        // Removes session cookies before the page loads, so earlier visits leave no session
        // behind.
        clearCookies(context)

        if (user != null) {
            // A missing preference gives an empty string, which still goes into the URL format.
            val jwtToken = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(UserRepository.PREF_KEY_JWT, "")

            val selectedMemberGroup = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(UserRepository.PREF_SELECTED_MEMBER_GROUP, "")

            // The resource format receives the token, mandator API key and mandator id in that
            // order; where each lands in the URL is set by the resource.
            callerUrl = getString(
                R.string.userPartnerCompanyUrl,
                jwtToken,
                user.mandatorApiKey,
                user.mandatorId
            )

            // Only added when a group was stored; the leading "&" expects the formatted URL to
            // already carry a query string.
            if (!selectedMemberGroup.isNullOrEmpty()) {
                callerUrl += "&membergroupId=${selectedMemberGroup}"
            }
        } else {
            callerUrl = getString(R.string.partnerCompanyUrl)

            val token = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(UserRepository.PREF_PARTNER_COMPANY_TOKEN, "")

            // Example: a stored token abc gives partnerCompanyUrl followed by ?token=abc; a
            // missing token leaves the value after token= empty.
            callerUrl += "?token=$token"
        }

        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissions.Callback?
            ) {
                if (!PermissionUtils.hasFineLocationPermission(this@PartnerCompanyActivity)) {
                    PermissionUtils.requestFineLocationPermission(this@PartnerCompanyActivity)
                    // The permission request doesn't wait for the user's answer, so this prompt is
                    // denied at once without being retained. The page has to ask for the location
                    // again after permission is granted.
                    callback?.invoke(origin, false, false)
                } else {
                    callback?.invoke(origin, true, false)
                }
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Releases an earlier unanswered request with null, so the page is not left
                // waiting on it.
                if (uploadMessage != null) {
                    uploadMessage!!.onReceiveValue(null)
                    uploadMessage = null
                }

                uploadMessage = filePathCallback

                // The permission result arrives later, so without camera permission the chooser is
                // answered with null at once. The page has to open it again after permission is
                // granted.
                if(!PermissionUtils.hasCameraPermission(this@PartnerCompanyActivity)) {
                    PermissionUtils.requestPermission(
                        this@PartnerCompanyActivity,
                        arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        PermissionUtils.PermissionRequestCode.CAMERA.code,
                        android.R.string.ok,
                        R.string.permission_rationale_call_phone
                    )

                    uploadMessage?.onReceiveValue(null)
                    uploadMessage = null
                } else {
                    // The neutral button cancels, the negative button opens the system chooser
                    // built from the page's parameters, and the positive button opens the
                    // multi-image picker. Each path has to end by answering uploadMessage.
                    val builder = AlertDialog.Builder(this@PartnerCompanyActivity)
                        .setTitle("Dokumente hochladen")
                        .setNeutralButton("Abbrechen") { _, _ ->
                            uploadMessage?.onReceiveValue(null)
                            uploadMessage = null
                        }
                        .setNegativeButton("Dateien") { dialog, id ->
                            val intent = fileChooserParams?.createIntent()
                            if (intent != null) {
                                // The chosen files come back through onActivityResult under
                                // REQUEST_SELECT_FILE.
                                startActivityForResult(
                                    intent,
                                    REQUEST_SELECT_FILE
                                )
                            }
                        }
                        .setNegativeButtonIcon(getDrawable(R.drawable.ic_task_list))
                        .setPositiveButton("Bilder/Kamera") { _, _ ->

                            TedImagePicker.with(this@PartnerCompanyActivity)
                                .mediaType(MediaType.IMAGE)
                                .max(5, R.string.ted_image_picker_max_count)
                                .savedDirectoryName("Contwise Infra")
                                .cancelListener {
                                    uploadMessage!!.onReceiveValue(null)
                                    uploadMessage = null
                                }
                                .startMultiImage { uriList ->
                                    if ((uploadMessage) != null) {
                                        // The picker returns up to five image URIs; the list
                                        // becomes the array type the WebView callback expects.
                                        uploadMessage!!.onReceiveValue(uriList.toTypedArray())
                                        uploadMessage = null
                                    }
                                }
                        }
                        .setOnCancelListener {
                            // Dismissing the dialog with back or a tap outside also answers the
                            // page with null.
                            uploadMessage?.onReceiveValue(null)
                            uploadMessage = null
                        }
                        .setPositiveButtonIcon(getDrawable(R.drawable.ic_menu_camera))

                    // Dialog buttons exist only after show(), so their layout params are changed
                    // afterwards.
                    val dialog = builder.create()
                    dialog.show()

                    // positive and negative buttons to the start, neutral button to the end
                    val startWrapParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )

                    val endWrapParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )

                    startWrapParams.gravity = Gravity.START
                    endWrapParams.gravity = Gravity.END

                    // Positive and negative share one params object, which puts both at the start.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).layoutParams = startWrapParams
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).layoutParams = startWrapParams
                    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).layoutParams = endWrapParams
                }

                return true
            }
        }

        // Loaded after the chrome client is set, so prompts from the first page reach the handlers
        // above.
        binding.webView.loadUrl(callerUrl!!)
        // Remote inspection of WebViews is turned on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled(
            (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A cancelled or failed chooser answers the page with null, so it can request files again.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null) return

                // parseResult turns the chooser's returned intent into an array of URIs, or null
                // if it holds none.
                uploadMessage?.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(
                        resultCode,
                        intent
                    )
                )
            }
        } else {
            uploadMessage?.onReceiveValue(null)
        }
        // Cleared after every result, so the next chooser request starts with nothing pending.
        uploadMessage = null
    }

    @Suppress("DEPRECATION")
    private fun clearCookies(context: Context?) {
        if (context != null) {
            // removeSessionCookie deletes only session cookies; persistent cookies stay. The
            // deprecated sync manager is started around the removal and then synced.
            val cookieSyncMngr = CookieSyncManager.createInstance(context)
            cookieSyncMngr.startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeSessionCookie()
            cookieSyncMngr.stopSync()
            cookieSyncMngr.sync()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs before _binding is cleared, because the binding getter throws once it is null.
        binding.webView.destroy()
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // Passes the activity's pause to the WebView so the page is paused while the activity is
        // not in the foreground.
        binding.webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow behaves like the back button and leaves the page.
        onBackPressed()
        return true
    }
}
