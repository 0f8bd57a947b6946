/*
 * Shows signs in a WebView by loading a bundled HTML asset and, when the page finishes loading,
 * running a script bundle from the host and calling renderSigns with the signs data and optional
 * pictograms. The host must call setOnDataSource before the page finishes loading, because the
 * page callback dereferences it with !!. setData forwards to setModelToView, which does nothing
 * when signs is null.
 */
package at.torvaria.infra.viewcontroller.serviceobject.sign

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.lifecycleScope
import at.torvaria.baselibrary.customviewcontroller.BaseLKodeinSupportFragment
import at.torvaria.infra.databinding.FragmentServiceobjectSignBinding
import at.torvaria.infra.viewcontroller.serviceobject.ServiceObjectActivity
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

class ServiceObjectSignFragment : BaseLKodeinSupportFragment()
{
    private var _binding: FragmentServiceobjectSignBinding? = null
    private var onDataSource: OnDataSource? = null

    /**
     * Throws if read before onCreateView has set _binding.
     */
    internal val binding get() = _binding!!

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View
    {
        _binding = FragmentServiceobjectSignBinding.inflate(inflater, container, false)
        val root: View = binding.root

        return root
    }

    companion object
    {
        @JvmStatic
        fun newInstance(): ServiceObjectSignFragment
        {
            return ServiceObjectSignFragment().apply {}
        }
    }

    fun setData(signs: String?, pictograms: String? = null)
    {
        // setzen der Werte wird moeglich wenn nicht null und das Model geladen ist
        setModelToView(signs, pictograms)
    }

    fun setOnDataSource(s : OnDataSource)
    {
        onDataSource = s
    }

    private fun setModelToView(signs: String?, pictograms: String? = null)
    {
        if (signs != null)
        {
            ServiceObjectActivity.logger.warn { "Got a signs json: $signs" }
            // Turns line breaks into commas, so "{a}\n\n{b}" becomes "{a},{b}" because runs of
            // newlines collapse into one comma; the result is inserted unquoted as script text.
            var signsNew = signs.replace(Regex("(\n)+|(\n)+|\n|(\r)+|\r|\n\r|\n\r"), ",")
            getViewAsync {
                // The client is set before loadUrl so that its callback fires for the asset load.
                binding.webView.webViewClient = object : WebViewClient()
                {
                    override fun onPageFinished(view: WebView, url: String)
                    {
                        lifecycleScope.launch {
                            val signBundle = onDataSource!!.getMobileSignsBundle(this)
                            binding.webView.evaluateJavascript(signBundle, null)
                            if (pictograms != null)
                                // Pictograms are quoted as a JavaScript string literal, while the
                                // signs text is passed raw.
                                binding.webView.loadUrl("javascript:renderSigns($signsNew,${JSONObject.quote(pictograms)})")
                            else
                                binding.webView.loadUrl("javascript:renderSigns($signsNew, null)")
                        }
                    }
                }
                binding.webView.loadUrl("file:android_asset/service_object_signs.html")
            }
        }
    }

    /**
     * Supplies the script text that is evaluated before renderSigns is called.
     */
    interface OnDataSource
    {
        suspend fun getMobileSignsBundle(scope: CoroutineScope):String
    }
}
