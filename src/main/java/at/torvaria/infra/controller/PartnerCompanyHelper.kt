package at.torvaria.infra.controller

import android.content.Context
import android.webkit.WebChromeClient
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import at.torvaria.infra.R
import org.json.JSONTokener

class PartnerCompanyHelper {

    companion object {

        fun getPartnerCompanyToken(
            baseUrl: String,
            context: Context,
            closure: (partnerCompanyToken: String?) -> Unit
        ) {
            // This WebView is attached to no layout, and this function keeps no reference to it.
            val webView = WebView(context).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webChromeClient = WebChromeClient()
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView, url: String) {
                        // the page keeps its login token in local storage
                        this@apply.evaluateJavascript("localStorage.getItem('currentLoginToken')") {
                            // Receives the JSON-encoded result: a stored token is unquoted, a
                            // missing one ("null") gives null. It runs on every page finish, so
                            // redirects can call closure more than once.
                            closure(JSONTokener(it).nextValue() as? String)
                        }
                    }
                }

                loadUrl(context.getString(R.string.partnerCompanyUrl))
            }
        }

        fun removePartnerCompanyToken(baseUrl: String, context: Context, closure: (isSuccess: Boolean) -> Unit) {
            WebStorage.getInstance().apply {
                // Deletes web storage for all origins, not only the partner page, and always
                // reports success.
                deleteAllData()
                closure(true)
            }
        }
    }
}
