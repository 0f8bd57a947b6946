/*
 * Shows web content in a WebView whose address comes from the launching intent, and passes the
 * page's location and file-upload requests to Android. The WebChromeClient set in onCreate stores
 * the page's upload callback in uploadMessage. Whichever path ends first answers that callback
 * with a result or null and then clears it: the dialog's cancel, the image picker, or
 * onActivityResult after the system file chooser. The binding lives from onCreate until onDestroy.
 * The WebView's pause, resume and back navigation follow the activity's.
 */
package at.torvaria.infra.controller

import android.Manifest
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog

import at.torvaria.baselibrary.util.PermissionUtils
import at.torvaria.infra.R
import at.torvaria.infra.databinding.ProtocolSignWebviewBinding

import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity

import gun0912.tedimagepicker.builder.TedImagePicker
import gun0912.tedimagepicker.builder.type.MediaType

open class WebViewActivity: KodeinAppCompatActivity()
{
    /**
     * Backing view binding, null before onCreate and after onDestroy; reading binding outside that
     * span throws.
     */
    private var _binding: ProtocolSignWebviewBinding? = null
    private val binding get() = _binding!!
    /**
     * Pending callback from the page's file input; each request is answered with one
     * onReceiveValue call and then cleared here.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Request code that ties the system file chooser's result back to onActivityResult.
     */
    val REQUEST_SELECT_FILE = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ProtocolSignWebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        //WebChromeClient Permission to Access the location
        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissions.Callback?
            ) {
                if (!PermissionUtils.hasFineLocationPermission(this@WebViewActivity)) {
                    PermissionUtils.requestFineLocationPermission(this@WebViewActivity)
                    // The permission request doesn't wait for the user's answer, so this prompt is
                    // denied at once without being retained. The page has to ask for the location
                    // again after permission is granted.
                    callback?.invoke(origin, false, false)
                } else
                    callback?.invoke(origin, true, false)
            }

            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                // If an earlier chooser request is still open, its callback is answered with null
                // so it doesn't stay pending while the new one is stored.
                if (uploadMessage != null) {
                    uploadMessage!!.onReceiveValue(null)
                    uploadMessage = null
                }

                uploadMessage = filePathCallback

                if (!PermissionUtils.hasCameraPermission(this@WebViewActivity)) {
                    PermissionUtils.requestPermission(
                        this@WebViewActivity,
                        arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ),
                        PermissionUtils.PermissionRequestCode.CAMERA.code,
                        android.R.string.ok,
                        R.string.permission_rationale_call_phone
                    )
                    // As with the location prompt, the permission request doesn't wait for an
                    // answer. The upload is cancelled now, and the user has to tap the file input
                    // again once permission is granted.
                    uploadMessage?.onReceiveValue(null)
                    uploadMessage = null
                } else {
                    // The dialog offers three choices. The neutral button cancels. The negative
                    // button opens the system file chooser built from the page's own params,
                    // answered in onActivityResult. The positive button opens a multi-image picker
                    // capped at 5 images.
                    val dialog =
                        AlertDialog.Builder(this@WebViewActivity)
                            .setTitle("Dokumente hochladen")
                            .setNeutralButton("Abbrechen") { _, _ ->
                                uploadMessage?.onReceiveValue(null)
                                uploadMessage = null
                            }
                            .setNegativeButton("Dateien") { _, _ ->
                                fileChooserParams?.createIntent()
                                    ?.let { this@WebViewActivity.startActivityForResult(it, REQUEST_SELECT_FILE) }
                        }
                        .setNegativeButtonIcon(getDrawable(R.drawable.ic_task_list))
                        .setPositiveButton("Bilder/Kamera") { _, _ ->
                            TedImagePicker.with(this@WebViewActivity)
                                .mediaType(MediaType.IMAGE)
                                .max(5, R.string.ted_image_picker_max_count)
                                .savedDirectoryName("Contwise Infra")
                                .cancelListener {
                                uploadMessage!!.onReceiveValue(null)
                                uploadMessage = null
                             }
                                .startMultiImage { uriList ->
                                    if (uploadMessage != null) {
                                        uploadMessage!!.onReceiveValue(uriList.toTypedArray())
                                        uploadMessage = null
                                    }
                            }
                    }.setOnCancelListener {
                            uploadMessage?.onReceiveValue(null)
                            uploadMessage = null
                        }
                        .setPositiveButtonIcon(getDrawable(R.drawable.ic_menu_camera))
                        .create()
                    // The layout params below are applied to the buttons of the shown dialog: the
                    // positive and negative buttons get START gravity and the neutral one END.
                    dialog.show()

                    // THIS DECLARATION HELPS ME SETTING CUSTOM POSITION FOR BUTTONS
                    val negativeButtonLL = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    val neutralBtnLL = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    negativeButtonLL.gravity = Gravity.START
                    neutralBtnLL.gravity = Gravity.END
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).layoutParams = negativeButtonLL
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).layoutParams = negativeButtonLL
                    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).layoutParams = neutralBtnLL


                }
                // Returning true tells the WebView that this client handles the request. One of
                // the paths above must then answer the stored callback later.
                return true
            }
        }
        
        
        // Remote debugging of the page content is switched on only when the app is built
        // debuggable.
        WebView.setWebContentsDebuggingEnabled(
            (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        )
        // handleIntent is open, so subclasses can change how the title and address are taken from
        // the intent.
        handleIntent(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK for REQUEST_SELECT_FILE is forwarded. parseResult turns the returned
        // intent's data into the Uri array. Any other result code answers null, whatever the
        // request was.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null) return

                uploadMessage!!.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(
                        resultCode,
                        data
                    )
                )
            }
        } else {
            uploadMessage?.onReceiveValue(null)
        }

        // Cleared after every result, so the next chooser request starts from empty.
        uploadMessage = null
    }

    override fun onBackPressed() {
        // Back steps through the WebView's history first and leaves the activity only when there
        // is none left.
        if (this.binding.webView.canGoBack()) {
            this.binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is destroyed and the binding dropped here, so nothing may read binding after
        // this point.
        binding.webView.destroy()
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // Keeps the WebView's pause and resume in step with the activity's.
        binding.webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
    }

    /**
     * Both extras default to empty. "HtmlContent" is passed to loadUrl, so it has to hold an
     * address rather than markup. A missing or empty value loads nothing and leaves only the title
     * set.
     */
    open fun handleIntent(intent: Intent) {
        val title = intent.extras?.getString("Title", "")
        val htmlContent = intent.extras?.getString("HtmlContent", "")
        supportActionBar?.title = title

        if (!htmlContent.isNullOrEmpty()) {
            binding.webView.loadUrl(htmlContent)
        }
    }

    /**
     * The toolbar's up arrow acts like the back button, including stepping back through web
     * history.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
