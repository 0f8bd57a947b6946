/*
 * Wraps a platform WebView so that its own chrome and page clients stay installed for good, while
 * the clients a screen supplies become secondary listeners that receive forwarded events. Before
 * forwarding, the internal page client sends special links (mail, phone, Facebook and WhatsApp
 * shares, web links) to other apps through intents. Three JavaScript bridges are registered:
 * "Android" for downloads, and two copies of WebAppInterface for clipboard copies and a login
 * event that stores a token and registers for push messages. A download reaches the outer
 * DownloadCallback together with a DownloadHelper, whose fire call brings it back here to save
 * data: URLs or to hand blob: URLs to page script. Page-ready listeners wait for onPageFinished,
 * and pageUrl, set at each page start, is the origin the event bridge checks.
 */
package at.torvaria.infra.view

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.preference.PreferenceManager
import at.torvaria.baselibrary.extenstion.asStringOrNull
import at.torvaria.baselibrary.extenstion.getOrNull
import at.torvaria.baselibrary.util.LocalizedString
import at.torvaria.contwisepushlibrary.repository.FirebasePushNotificationWorker
import at.torvaria.infra.R
import at.torvaria.infra.repository.UserRepository
import com.github.salomonbrys.kotson.isWildcard
import com.github.salomonbrys.kotson.removeTypeWildcards
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.JsonAdapter
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.URLDecoder
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * All wiring happens in init. The public setters below only swap the outer listeners, so they can
 * be called before or after a page starts loading without reinstalling anything.
 */
@SuppressLint("JavascriptInterface")
class BaseWebView
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {
    // Holds the listeners that setIfPageReady queues while no page has finished loading yet.
    private val pageReadyCallback: PageReadyCallback
    // The shared push worker instance; WebAppInterface reaches it through its webView reference to
    // register the login token.
    private var firebasePushNotificationWorker=FirebasePushNotificationWorker.singleton()

    // Outer download listener, read at the moment each event fires, so replacing it later still
    // takes effect. When it is null, download events are dropped.
    private var myDownloadCalback: DownloadCallback? = null
    // Outer chrome client; only the geolocation prompt is forwarded to it.
    private var myWebChromeClient: WebChromeClient? = null
    // Outer page client; when it is null, forwarded events are dropped, and unhandled schemes in
    // shouldOverrideUrlLoading fall back to true, which cancels the load.
    private var myWebViewClient: WebViewClient? = null

    // Written only by blankLinkTargetByDefault in this class.
    private var defaultLinkTarget = LinkTargetType.SELF
    // Registered as "Android" and also used by handleDownload to build the script that converts
    // blob: URLs.
    private val javascriptInterface: MyJavascriptInterface
    private var downloadHelper: DownloadHelper
    // Becomes true after the first onPageFinished, and nothing in this class sets it back, so
    // later setIfPageReady calls run their callback at once, even while another page is loading.
    private var isPageReady = false

    // the page shown, as its load reported it on the main thread, for the bridge's origin check
    @Volatile
    internal var pageUrl: String? = null

    // The helper and the ready list are created before any client is installed, because the client
    // lambdas below use them once events arrive.
    init {
        downloadHelper = DownloadHelper();
        pageReadyCallback = PageReadyCallback()
        // isFocusable and isFocusableInTouchMode are not WebSettings members, so inside this block
        // they resolve to the view's own properties.
        with(settings) {
            loadsImagesAutomatically = true
            domStorageEnabled = true // allow the local storage for webview
            allowFileAccess = true
            javaScriptCanOpenWindowsAutomatically = true
            javaScriptEnabled = true

            isFocusable = true
            setGeolocationEnabled(true)
            isFocusableInTouchMode = true

            // Tells the WebView to enable when supporting the secure scheme to access content from http://
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // Created before registration so that the same instance serves both the page bridge and
        // the blob conversion in handleDownload.
        javascriptInterface = MyJavascriptInterface(context)

        // Page scripts reach this object as window.Android after the next page load.
        addJavascriptInterface(javascriptInterface, "Android")

        // Results that the bridge reports are relayed to whichever outer download callback is set
        // at that moment.
        javascriptInterface.setOnEventListener(
                object : MyJavascriptInterface.OnDownloadListener {
                    override fun onDownloaded(file: File) {
                        myDownloadCalback?.onDownloaded(file)
                    }

                    override fun onFailured(file: File, exception: Exception) {
                        myDownloadCalback?.onFailured(file, exception)
                    }
                }
        )

        // This switch is process-wide for every WebView, and it turns on only when the app is
        // built debuggable.
        WebView.setWebContentsDebuggingEnabled(0 != (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))
        // Two separate instances are registered under two names, both bound to this view and
        // context, so page scripts can call either name with the same effect.
        addJavascriptInterface(WebAppInterface(this, context), "NativeAndroid")
        addJavascriptInterface(WebAppInterface(this, context), "AppWebView")

        // The download is not started here. The outer callback receives the details plus
        // downloadHelper and must call fire to have data: or blob: URLs processed.
        setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            myDownloadCalback?.onDownloadStart(url, userAgent,
                                               contentDisposition, mimetype, contentLength, downloadHelper)
        }

        // The internal clients forward to the clients set from outside
        super.setWebChromeClient(object : WebChromeClient() {
            // Forwarded only. With no outer chrome client, the prompt's callback is never invoked,
            // so the page's location request gets no answer.
            override fun onGeolocationPermissionsShowPrompt(
                    origin: String,
                    callback: GeolocationPermissions.Callback
            ) {
                myWebChromeClient?.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            // Mirrors page console output to logcat as "message -- From line N of source", then
            // keeps the default handling.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                Log.d(
                        "onConsoleMessage",
                        consoleMessage.message() +
                                " -- From line " +
                                consoleMessage.lineNumber() +
                                " of " +
                                consoleMessage.sourceId()
                )
                return super.onConsoleMessage(consoleMessage)
            }

            // The target is read from the hit test of the touched element, not from the new
            // window. handleLink opens it, and resultMsg is never sent, so no child WebView is
            // created even though true is returned.
            override fun onCreateWindow(
                    view: WebView,
                    isDialog: Boolean,
                    isUserGesture: Boolean,
                    resultMsg: Message?
            ): Boolean {
                val href = view.hitTestResult

                val uri = Uri.parse(href.extra)
                handleLink(uri)
                return true
            }

        })

        // Events are forwarded to myWebViewClient, and the page-ready logic and pageUrl tracking
        // run here regardless of whether an outer client is set.
        super.setWebViewClient(object : WebViewClient() {
            override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
            ) {
                // The three-argument overload exists only from API 23, so the event is forwarded
                // only on those versions.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    myWebViewClient?.onReceivedError(view, request, error)
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Handles mailto, tel, facebook, whatsapp and http(s) links
                val uri = request.url
                val urlMail = uri.toString()
                // The chooser lets the user pick a mail app for the mailto: address.
                if (urlMail.startsWith("mailto:")) {
                    val intent = Intent.createChooser(Intent(Intent.ACTION_SENDTO, uri), "Email senden")
                    context.startActivity(intent)
                } else {
                    val urlTel = uri.toString()
                    if (urlTel.startsWith("tel:")) {
                        val intent = Intent.createChooser(Intent(Intent.ACTION_VIEW, uri), "Öffnen mit")
                        context.startActivity(intent)
                    } else {
                        val urlFacebook = uri.toString()
                        // Shares the "quote" query parameter as plain text to the Facebook app;
                        // without that parameter the extra is null. If the app is missing, the
                        // store listing is tried, and then the store web page.
                        if (urlFacebook.startsWith("https://www.facebook.com/")) {
                            try {
                                val sharingIntent = Intent(Intent.ACTION_SEND)
                                sharingIntent.putExtra(
                                        Intent.EXTRA_TEXT,
                                        Uri.parse(uri.toString()).getQueryParameter("quote")
                                )
                                sharingIntent.type = "text/plain"
                                sharingIntent.setPackage("com.facebook.katana")
                                context.startActivity(sharingIntent)
                            } catch (e: ActivityNotFoundException) {
                                try {
                                    val intentFacebook =
                                            Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse(
                                                            "market://details?id=" + "com.facebook.katana"
                                                    )
                                            )
                                    // NEW_TASK allows starting from a non-activity context, such
                                    // as an application context passed to the view.
                                    intentFacebook.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    context.startActivity(intentFacebook)
                                } catch (notFoundE: ActivityNotFoundException) {
                                    val intentFacebook =
                                            Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse(
                                                            "https://play.google.com/store/apps/details?id=" +
                                                                    "com.facebook.katana"
                                                    )
                                            )
                                    intentFacebook.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    context.startActivity(intentFacebook)
                                }
                            }
                        } else {
                            val urlWhatsapp = uri.toString()
                            // Same three-step fallback as the Facebook branch, sharing the "text"
                            // query parameter.
                            if (urlWhatsapp.startsWith("https://api.whatsapp.com/")) {
                                try {

                                    val sharingIntent = Intent(Intent.ACTION_SEND)
                                    sharingIntent.putExtra(
                                            Intent.EXTRA_TEXT,
                                            Uri.parse(uri.toString()).getQueryParameter("text")
                                    )
                                    sharingIntent.type = "text/plain"
                                    sharingIntent.setPackage("com.whatsapp")
                                    context.startActivity(sharingIntent)
                                } catch (e: ActivityNotFoundException) {
                                    try {
                                        val intentWhatsapp =
                                                Intent(
                                                        Intent.ACTION_VIEW,
                                                        Uri.parse(
                                                                "market://details?id=" + "com.whatsapp"
                                                        )
                                                )
                                        intentWhatsapp.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        context.startActivity(intentWhatsapp)
                                    } catch (notFoundE: ActivityNotFoundException) {
                                        val intentWhatsapp =
                                                Intent(
                                                        Intent.ACTION_VIEW,
                                                        Uri.parse(
                                                                "https://play.google.com/store/apps/details?id=" +
                                                                        "com.whatsapp"
                                                        )
                                                )
                                        intentWhatsapp.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        context.startActivity(intentWhatsapp)
                                    }
                                }
                            } else {
                                val urlWhatsapp0 = uri.toString()
                                if (urlWhatsapp0.startsWith("https://api.whatsapp.com/")) {
                                    try {
                                        val sharingIntent = Intent(Intent.ACTION_SEND)

                                        sharingIntent.putExtra(
                                                Intent.EXTRA_TEXT,
                                                Uri.parse(uri.toString()).getQueryParameter("text")
                                        )
                                        sharingIntent.type = "text/plain"
                                        sharingIntent.setPackage("com.whatsapp")
                                        context.startActivity(sharingIntent)
                                    } catch (e: ActivityNotFoundException) {
                                        try {
                                            val intentWhatsapp =
                                                    Intent(
                                                            Intent.ACTION_VIEW,
                                                            Uri.parse(
                                                                    "market://details?id=" + "com.whatsapp"
                                                            )
                                                    )
                                            intentWhatsapp.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                            context.startActivity(intentWhatsapp)
                                        } catch (notFoundE: ActivityNotFoundException) {
                                            val intentWhatsapp =
                                                    Intent(
                                                            Intent.ACTION_VIEW,
                                                            Uri.parse(
                                                                    "https://play.google.com/store/apps/details?id=" +
                                                                            "com.whatsapp"
                                                            )
                                                    )
                                            intentWhatsapp.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                            context.startActivity(intentWhatsapp)
                                        }
                                    }
                                } else {
                                    val urlWhatsapp20 = uri.toString()
                                    // For the whatsapp: scheme, the target is checked with
                                    // isCallable first, and a toast is shown when no activity can
                                    // handle it, instead of catching ActivityNotFoundException.
                                    if (urlWhatsapp20.startsWith("whatsapp://")) {
                                        val sharingIntent = Intent(Intent.ACTION_SEND)
                                        sharingIntent.putExtra(
                                                Intent.EXTRA_TEXT,
                                                Uri.parse(uri.toString()).getQueryParameter("text")
                                        )
                                        sharingIntent.type = "text/plain"
                                        sharingIntent.setPackage("com.whatsapp")
                                        if (isCallable(sharingIntent)) {
                                            context.startActivity(sharingIntent)
                                        } else {
                                            Toast.makeText(context, "Whatsapp ist nicht installiert", Toast.LENGTH_SHORT).show()
                                        }
                                    } else {
                                        val urlHttp = uri.toString()
                                        // While the view has no back history (for example, the
                                        // first page it loads), the link loads in place; once
                                        // history exists, web links open in an external app.
                                        if (urlHttp.startsWith("http://") || uri.toString().startsWith("https://")) {
                                            if (canGoBack()) {
                                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()))
                                                context.startActivity(intent)
                                            } else {
                                                view.loadUrl(uri.toString())
                                            }
                                        } else {
                                            // Other schemes go to the outer client, with the full
                                            // request from API 24 and only the URL path below
                                            // that. With no outer client, true cancels the load.
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                                return myWebViewClient?.shouldOverrideUrlLoading(view, request)
                                                        ?: true
                                            } else {
                                                return myWebViewClient?.shouldOverrideUrlLoading(view, request.url.path)
                                                        ?: true
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return true
            }

            // Recorded before forwarding so that bridge calls made during the new load are checked
            // against the page being loaded.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                pageUrl = url
                myWebViewClient?.onPageStarted(view, url, favicon)
            }

            // The outer client is notified first, then the queued callbacks run, and only then is
            // the flag set. A callback that calls setIfPageReady on the first load is therefore
            // queued, not run, and the snapshot iteration skips it in this pass.
            override fun onPageFinished(view: WebView?, url: String?) {
                myWebViewClient?.onPageFinished(view, url)

                pageReadyCallback.onPageReady(this@BaseWebView)
                isPageReady = true
            }

            // Forwarded only; the outer client sees each subresource URL.
            override fun onLoadResource(view: WebView, url: String) {
                myWebViewClient?.onLoadResource(view, url)
            }
        })
    }

    // true selects BLANK and false selects SELF; the stored value is not read elsewhere in this
    // class.
    fun blankLinkTargetByDefault(blank: Boolean) {
        this.defaultLinkTarget = if (blank) LinkTargetType.BLANK else LinkTargetType.SELF
    }

    // Passing null stops delivery of download start, success and failure events.
    fun setDownloadCallback(download: DownloadCallback?) {
        myDownloadCalback = download
    }

    // Does not call super, so the internal chrome client stays active and the given client only
    // receives the geolocation prompt.
    override fun setWebChromeClient(webChromeClient: WebChromeClient?) {
        myWebChromeClient = webChromeClient
    }

    // Does not call super. The given client receives only the error, page start, page finish,
    // resource and unhandled-scheme events that the internal client forwards.
    override fun setWebViewClient(webViewClient: WebViewClient) {
        myWebViewClient = webViewClient
    }

    // The callback is invoked with this view, either at once or on every later onPageFinished,
    // since queued entries are never removed here.
    fun setIfPageReady(callback: (webview: WebView) -> Unit) {
        if (isPageReady) {
            callback.invoke(this)
        } else {
            pageReadyCallback.addOnPageReadyCallback(
                object : OnPageReadyCallback {
                    override fun onPageReady(webview: BaseWebView) {
                        callback.invoke(this@BaseWebView)
                    }
                }
            )
        }
    }

    // Used for new-window requests. It uses the same prefix chain as shouldOverrideUrlLoading,
    // except that web links always open externally and any other scheme returns false;
    // onCreateWindow ignores the result.
    private fun handleLink(uri: Uri): Boolean {
        // Handles mailto, tel, facebook, whatsapp and http(s) links

        val urlMail = uri.toString()
        if (urlMail.startsWith("mailto:")) {
            val intent = Intent.createChooser(Intent(Intent.ACTION_SENDTO, uri), "Email senden")
            context.startActivity(intent)
        } else {
            val urlTel = uri.toString()
            if (urlTel.startsWith("tel:")) {
                val intent = Intent.createChooser(Intent(Intent.ACTION_VIEW, uri), "Öffnen mit")
                context.startActivity(intent)
            } else {
                val urlFacebook = uri.toString()
                if (urlFacebook.startsWith("https://www.facebook.com/")) {
                    try {
                        val sharingIntent = Intent(Intent.ACTION_SEND)
                        sharingIntent.putExtra(
                                Intent.EXTRA_TEXT,
                                Uri.parse(uri.toString()).getQueryParameter("quote")
                        )
                        sharingIntent.type = "text/plain"
                        sharingIntent.setPackage("com.facebook.katana")
                        context.startActivity(sharingIntent)
                    } catch (e: ActivityNotFoundException) {
                        try {
                            val intentFacebook =
                                    Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(
                                                    "market://details?id=" + "com.facebook.katana"
                                            )
                                    )
                            intentFacebook.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(intentFacebook)
                        } catch (notFoundE: ActivityNotFoundException) {
                            val intentFacebook =
                                    Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(
                                                    "https://play.google.com/store/apps/details?id=" +
                                                            "com.facebook.katana"
                                            )
                                    )
                            intentFacebook.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(intentFacebook)
                        }
                    }
                } else {
                    val urlWhatsapp = uri.toString()
                    if (urlWhatsapp.startsWith("https://api.whatsapp.com/")) {
                        try {
                            val sharingIntent = Intent(Intent.ACTION_SEND)
                            sharingIntent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    Uri.parse(uri.toString()).getQueryParameter("text")
                            )
                            sharingIntent.type = "text/plain"
                            sharingIntent.setPackage("com.whatsapp")
                            context.startActivity(sharingIntent)
                        } catch (e: ActivityNotFoundException) {
                            try {
                                val intentWhatsapp =
                                        Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=" + "com.whatsapp")
                                        )
                                intentWhatsapp.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                context.startActivity(intentWhatsapp)
                            } catch (notFoundE: ActivityNotFoundException) {
                                val intentWhatsapp =
                                        Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(
                                                        "https://play.google.com/store/apps/details?id=" +
                                                                "com.whatsapp"
                                                )
                                        )
                                intentWhatsapp.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                context.startActivity(intentWhatsapp)
                            }
                        }
                    } else {
                        val urlWhatsapp0 = uri.toString()
                        if (urlWhatsapp0.startsWith("https://api.whatsapp.com/")) {
                            try {
                                val sharingIntent = Intent(Intent.ACTION_SEND)

                                sharingIntent.putExtra(
                                        Intent.EXTRA_TEXT,
                                        Uri.parse(uri.toString()).getQueryParameter("text")
                                )
                                sharingIntent.type = "text/plain"
                                sharingIntent.setPackage("com.whatsapp")
                                context.startActivity(sharingIntent)
                            } catch (e: ActivityNotFoundException) {
                                try {
                                    val intentWhatsapp =
                                            Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=" + "com.whatsapp")
                                            )
                                    intentWhatsapp.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    context.startActivity(intentWhatsapp)
                                } catch (notFoundE: ActivityNotFoundException) {
                                    val intentWhatsapp =
                                            Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse(
                                                            "https://play.google.com/store/apps/details?id=" +
                                                                    "com.whatsapp"
                                                    )
                                            )
                                    intentWhatsapp.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    context.startActivity(intentWhatsapp)
                                }
                            }
                        } else {
                            val urlWhatsapp20 = uri.toString()
                            if (urlWhatsapp20.startsWith("whatsapp://")) {
                                val sharingIntent = Intent(Intent.ACTION_SEND)
                                sharingIntent.putExtra(
                                        Intent.EXTRA_TEXT,
                                        Uri.parse(uri.toString()).getQueryParameter("text")
                                )
                                sharingIntent.type = "text/plain"
                                sharingIntent.setPackage("com.whatsapp")
                                if (isCallable(sharingIntent)) {
                                    context.startActivity(sharingIntent)
                                } else {
                                    Toast.makeText(context, "Whatsapp ist nicht installiert", Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                val urlHttp = uri.toString()
                                if (urlHttp.startsWith("http://") || uri.toString().startsWith("https://")) {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()))
                                    context.startActivity(intent)
                                } else {
                                    return false
                                }
                            }
                        }
                    }
                }
            }
        }
        return true
    }

    // Reached only through DownloadHelper.fire. data: URLs are written to a file, blob: URLs are
    // handed to page script, and any other URL is ignored.
    private fun handleDownload(
            url: String,
            userAgent: String,
            contentDisposition: String,
            mimetype: String,
            contentLength: Long
    ) {
        if (url.startsWith("data:")) {
            // saveData has already logged the error and notified onFailured before rethrowing, so
            // the error is swallowed here without a dialog.
            val file = try { saveData(url) } catch (e: Exception) { return }

            // A null file means the data: URL lacked the XML prefix that saveData handles. A
            // non-cancelable dialog then shows R.string.fileDownloaded, and its open button
            // launches the system downloads list.
            if (file != null) {
                myDownloadCalback?.onDownloaded(file)
            } else {
                val builder = AlertDialog.Builder(context)
                builder.setTitle(context.getString(LocalizedString.Info.stringRes))
                builder.setMessage(context.getString(R.string.fileDownloaded))
                builder.setCancelable(false)
                builder.setNegativeButton(android.R.string.cancel) { dialog, which -> }
                builder.setPositiveButton(context.getString(R.string.open)) { dialog, which ->
                    val intent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
                    context.startActivity(intent)
                }

                val alertDialog = builder.create()
                alertDialog.show()
            }
        } else if (url.startsWith("blob:")) {

            // The bridge builds a script that runs in the page for this blob URL. The evaluation
            // result is discarded, and the outcome arrives through the bridge's download listener.
            evaluateJavascript(javascriptInterface.getBase64StringFromBlobUrl(url), null)
        }

    }

    // The suffix match is case-sensitive: "a.pdf" passes, "a.PDF" does not.
    private fun checkUriEnding(uri: String): Boolean {
        val allowedUriEndings = arrayListOf(".pdf", ".docx")
        allowedUriEndings.forEach { end ->
            if (uri.endsWith(end)) {
                return true
            }
        }
        return false
    }

    // Returns true if at least one activity can take the intent with the default category, which
    // lets callers avoid ActivityNotFoundException.
    private fun isCallable(intent: Intent): Boolean {
        val list = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return list.isNotEmpty()
    }

    // Only "data:text/xml;charset=utf-8," payloads are handled. For example, "...utf-8,%3Ckml%3E"
    // is stripped of the prefix, URL-decoded to "<kml>", and written to Downloads; URLDecoder also
    // turns '+' into a space. Any other data: URL returns null.
    private fun saveData(text: String): File? {
        if (text.startsWith("data:text/xml;charset=utf-8,")) {
            // Takes the first four hex digits of a random UUID, giving 65536 possible names such
            // as download-3f9a.kml. Opening with append false overwrites an existing file of the
            // same name.
            val fileName = "download-${UUID.randomUUID().toString().replace("-", "").substring(0, 4)}.kml"
            val base64 = text.replaceFirst("data:text/xml;charset=utf-8,", "")

            // Created in the public downloads directory
            val f = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName)

            try {
                val decodedString = URLDecoder.decode(base64, "utf-8")

                Log.i("JavascriptInterface/processBase64Data", "Download Path: ${f.absolutePath}")

                // Closing the writer flushes its buffer and closes the underlying file stream. The
                // writer uses the platform default charset, which is UTF-8 on Android.
                FileOutputStream(f, false).also { out ->
                    OutputStreamWriter(out).also {
                        it.append(decodedString)
                        it.close()
                        out.flush()
                    }
                }
            } catch (e: Exception) {
                // The callback learns the target path and the cause, and the rethrow then ends
                // handleDownload quietly.
                Log.e("ERR", "Could not create file", e)
                myDownloadCalback?.onFailured(f, e)
                throw e
            }
            return f
        } else {
            return null
        }
    }

    // The implementer decides whether a download proceeds by calling helper.fire with the same
    // arguments. onDownloaded and onFailured come either from saveData or from the JavaScript
    // bridge.
    interface DownloadCallback {
        fun onDownloadStart(
                url: String, userAgent: String, contentDisposition: String,
                mimetype: String, contentLength: Long, helper: DownloadHelper
        )

        fun onDownloaded(file: File)
        fun onFailured(file: File, exception: java.lang.Exception)
    }

    // Implemented by the anonymous wrappers that setIfPageReady creates.
    interface OnPageReadyCallback {
        fun onPageReady(webview: BaseWebView)
    }

    // A copy-on-write list, so listeners added while onPageReady iterates do not break the loop;
    // they simply are not seen until the next call.
    private inner class PageReadyCallback {
        private val onMenuReadyCallbackList = CopyOnWriteArrayList<OnPageReadyCallback>()

        internal fun addOnPageReadyCallback(callback: OnPageReadyCallback) {
            onMenuReadyCallbackList.add(callback)
        }

        internal fun onPageReady(webView: BaseWebView) {
            if (0 < onMenuReadyCallbackList.size) {
                // The iterator is a snapshot taken here, so later additions and removals do not
                // affect this pass.
                val iterator = onMenuReadyCallbackList.iterator()
                while (iterator.hasNext()) {
                    iterator.next().onPageReady(webView)
                }
            }
        }

        /**
         * Empties the list, so queued callbacks stop firing on later page loads.
         */
        fun clear() {
            onMenuReadyCallbackList.clear()
        }
    }

    // An inner class, so the outer callback can trigger the private handleDownload without gaining
    // any other access to the view.
    inner class DownloadHelper {
        fun fire(
                url: String, userAgent: String, contentDisposition: String,
                mimetype: String, contentLength: Long
        ) {
            handleDownload(url, userAgent, contentDisposition, mimetype, contentLength)
        }

    }

    // The custom deserializer reads "token" and "name" through getOrNull and asStringOrNull,
    // substituting "" when either yields null, so neither property is ever null after parsing.
    @JsonAdapter(TokenInfo.JsonDeserialize::class)
    class TokenInfo(var token: String, var name: String) {
        class JsonDeserialize : JsonDeserializer<TokenInfo> {
            override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext): TokenInfo {
                val jsonObject = json.asJsonObject
                val token = jsonObject.getOrNull("token")?.asStringOrNull ?: ""
                val name = jsonObject.getOrNull("name")?.asStringOrNull ?: ""
                return TokenInfo(token, name)
            }
        }
    }

    // Expected JSON shape: {"event":"tokenLogin","detail":{"token":"...","name":"..."}}.
    class EventInfo(var event: String, var detail: TokenInfo)

    // Methods called from page script run on a WebView bridge thread, not the main thread, and
    // must therefore not touch view state directly.
    class WebAppInterface(var webView: BaseWebView, var context: Context) {
        /**
         * Puts the text on the clipboard with the label "demo" and confirms it with a long toast.
         */
        @JavascriptInterface
        fun copyToClipboard(text: String?) {
            val clipboard: ClipboardManager? = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?)
            val clip: ClipData = ClipData.newPlainText("demo", text)
            clipboard?.setPrimaryClip(clip)
            val toast = Toast.makeText(context, "Erfolgreich kopiert", Toast.LENGTH_LONG )
            toast.show()
        }


        /**
         * Handles only the "tokenLogin" event, and only when the current page is https and its
         * host equals the host of R.string.partnerCompanyUrl. A missing pageUrl parses as "",
         * which has no scheme, so the call is ignored.
         */
        @JavascriptInterface
        fun dispatchEvent(text: String?) {
            // only the partner company's page may report its login
            val page = Uri.parse(webView.pageUrl ?: "")
            if (page.scheme != "https" || page.host != Uri.parse(context.getString(R.string.partnerCompanyUrl)).host) return

            val parsed =
                text?.let {
                    try {
                        val gson = Gson()
                        val type = object : TypeToken<EventInfo>() {}.type

                        // EventInfo is not generic, so its type is a plain class rather than a
                        // ParameterizedType, and the removeTypeWildcards branch is the one taken.
                        val typeRemoveWildcard = if (type is ParameterizedType && type.isWildcard()) {
                            type.rawType
                        } else {
                            removeTypeWildcards(type)
                        }

                        gson.fromJson<EventInfo>(text, typeRemoveWildcard)
                    } catch (e: JsonSyntaxException) { null }
                }

            if (parsed?.event == "tokenLogin") {
                // The safe call guards a missing "detail" object, which Gson can leave null
                // despite the non-null property type; a missing token yields "", which the next
                // check rejects.
                val token = parsed.detail?.token ?: ""

                if (0 < token.length) {
                    // The token is stored asynchronously under UserRepository's key before
                    // registration, so it persists even if registration fails.
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString(UserRepository.PREF_PARTNER_COMPANY_TOKEN, token)
                        .apply()

                    val params = mutableMapOf<String,String>()
                    params["token"] = token

                    // Reached only when detail is non-null, because a null detail gives an empty
                    // token above. The deserializer turns a missing name into "", so only a
                    // non-empty name is sent and stored.
                    val name = parsed.detail.name
                    if (0 < name.length) {
                        params["name"] = name

                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString(UserRepository.PREF_PARTNER_COMPANY_NAME, name)
                            .apply()
                    }

                    // Sends only the language code of the device locale, for example "de" for
                    // German settings.
                    params["locale"] = Locale.getDefault().language

                    // The first argument is null and the completion lambda ignores its result, so
                    // a failed registration is not reported back to the page.
                    webView.firebasePushNotificationWorker.connector.registration(null, params) { }
                }
            }
        }
    }
}
