/*
 * Shows a bundled HTML page in a WebView and, when the intent carries signs JSON, renders those
 * signs in it. handleIntent sets up a page-finished callback before loading the page. That
 * callback injects a script bundle from the view model and then calls renderSigns. The binding
 * lives from onCreate to onDestroy.
 */
package at.torvaria.infra.viewcontroller.protocol

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import at.torvaria.infra.databinding.ProtocolSignWebviewBinding
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import kotlinx.coroutines.launch
import mu.KLogging

class ProtocolSignWebViewActivity : KodeinAppCompatActivity() {
    companion object : KLogging()

    private var _binding: ProtocolSignWebviewBinding? = null
    /**
     * Obtained through Kodein with this activity as the context.
     */
    private val viewModel: ProtocolSignViewModel by with(this as FragmentActivity).instance<ProtocolSignViewModel>()
    /**
     * Throws if read before onCreate or after onDestroy clears the backing field.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = ProtocolSignWebviewBinding.inflate(layoutInflater)

        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val settings = binding.webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.builtInZoomControls = true
        settings.loadsImagesAutomatically = true
        // Remote WebView debugging is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        val intent = intent
        handleIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()

        binding.webView.destroy()
        _binding = null
    }

    private fun handleIntent(intent: Intent?) {
        val extras = intent?.extras
        var signs = extras?.getString("SignsJson", null)

        if (signs != null) {
            logger.warn { "Got a signs json: $signs" }
            // Line breaks become commas so the JSON fits inline in the one-line renderSigns call,
            // e.g. "a\nb" becomes "a,b".
            signs = signs.replace(Regex("(\n)+|(\n)+|\n|(\r)+|\r|\n\r|\n\r"), ",")

            val pictograms = intent?.extras?.getString("PictogramsJson", null)

            // Installed before loadUrl below, so the callback is in place when the asset page
            // finishes. Without SignsJson the page loads but nothing is rendered.
            binding.webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    // Runs in lifecycleScope, so the work is cancelled when the activity is
                    // destroyed.
                    lifecycleScope.launch {
                        val bundlesDeferred = viewModel.getMobileSignsBundle(this)
                        val bundles = bundlesDeferred.await()
                        // With no bundle data, renderSigns is never called.
                        val data = bundles.data ?: return@launch
                        // The bundle script must run first, because it supplies renderSigns.
                        binding.webView.evaluateJavascript(data, null)

                        if(pictograms != null) {
                            // Signs are passed as a JavaScript literal and pictograms as a quoted
                            // string.
                            binding.webView.loadUrl("javascript:renderSigns($signs,'$pictograms')")
                        } else {
                            binding.webView.loadUrl("javascript:renderSigns($signs, null)")
                        }
                    }
                }
            }
        }

        // load local html file into webview
        binding.webView.loadUrl("file:android_asset/service_object_signs.html")
    }

    override fun onPause() {
        super.onPause()
        binding.webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

}
