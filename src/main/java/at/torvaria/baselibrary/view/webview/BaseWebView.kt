/*
 * A WebView subclass that keeps its own chrome and view clients installed and treats clients
 * passed to the setters as delegates, so callers cannot replace link routing, download handling or
 * page-ready tracking. Each navigation request goes through the internal shouldOverrideUrlLoading.
 * It sends mail, phone, share and PDF links to other apps as intents, keeps same-host http(s)
 * links in the view, and only asks the delegate client when no rule matches. A download is
 * reported to the caller's DownloadCallback first, and is saved only if that callback calls fire
 * on the DownloadHelper it is handed. Page readiness is a flag plus a callback list;
 * setIfPageReady fills the list and onPageFinished runs it.
 */
package at.torvaria.baselibrary.view.webview

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import at.torvaria.baselibrary.R
import at.torvaria.baselibrary.util.LocalizedString
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The JvmOverloads constructor lets this view be built from code or inflated from layout XML, with
 * attrs and defStyleAttr defaulting to null and 0.
 */
class BaseWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : WebView(context, attrs, defStyleAttr){

    /**
     * Delegate set by the overridden setWebChromeClient; the internal chrome client installed in
     * init forwards only geolocation prompts to it.
     */
    private var myWebChromeClient: WebChromeClient? = null
    private var myWebViewClient: WebViewClient? = null
    /**
     * Caller-supplied download sink; every use is a safe call, so with no callback set, download
     * events are dropped silently.
     */
    private var myDownloadCalback: DownloadCallback? = null

    /**
     * When true, every http(s) navigation goes to an external app, even one to the page's own
     * host.
     */
    var forceTargetLinkBlank = false
    private var defaultLinkTarget = LinkTargetType.SELF

    /**
     * Set true by the first onPageFinished; nothing in this class sets it back to false.
     */
    private var isPageReady = false

    /**
     * The same instance is exposed to page scripts and used by handleDownload to build the
     * blob-reading script.
     */
    private val javascriptInterface = MyJavascriptInterface(context)

    /**
     * Handed to DownloadCallback.onDownloadStart, so the callback decides whether handleDownload
     * runs at all.
     */
    private var downloadHelper = DownloadHelper()
    /**
     * Holds callbacks queued by setIfPageReady before the first page finished loading.
     */
    private var pageReadyCallback = PageReadyCallback()

    init {
        settings.loadsImagesAutomatically = true
        settings.domStorageEnabled = true

        // File access, script-opened windows, JavaScript and geolocation are enabled so that pages
        // can use the bridge, the popup interception in onCreateWindow and the forwarded
        // geolocation prompt.
        settings.allowFileAccess = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.javaScriptEnabled = true
        isFocusable = true
        settings.setGeolocationEnabled(true)
        isFocusableInTouchMode = true
        // Compatibility mode lets a secure page load some insecure subresources instead of
        // blocking all of them.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // Pages reach the bridge as a global object named "Android".
        addJavascriptInterface(javascriptInterface, "Android")
        // The bridge's download results are passed on to whatever DownloadCallback is set when
        // they arrive, not the one set at construction.
        javascriptInterface.setOnEventListener(
            object : MyJavascriptInterface.OnDownloadListener {
                override fun onDownloaded(file: File) {

                    myDownloadCalback?.run {
                        onDownloaded(file)
                    }
                }

                override fun onFailured(file: File, exception: Exception) {

                    myDownloadCalback?.run {
                        onFailured(file, exception)
                    }
                }
            })

        // Remote debugging of page contents is switched on only when the app is built debuggable;
        // this static setting covers every WebView in the process.
        setWebContentsDebuggingEnabled(context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)

        // The platform download event is not acted on here; it is only offered to the callback
        // together with downloadHelper.
        setDownloadListener {
            url, userAgent, contentDisposition, mimetype, contentLength ->
            myDownloadCalback?.run {
                onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength, downloadHelper)
            }
        }

        // super is called directly because the overridden setWebChromeClient below only stores a
        // delegate and would never install this client.
        super.setWebChromeClient(object : WebChromeClient(){
            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {

                // Only this event reaches the delegate chrome client; all other chrome events use
                // this client's behaviour.
                myWebChromeClient?.run {
                    onGeolocationPermissionsShowPrompt(origin, callback)
                }
            }

            // Page console output goes to logcat with line number and source, then the default
            // handling runs.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                Log.d("onConsoleMessage", "${consoleMessage.message()} -- From line ${consoleMessage.lineNumber()} of ${consoleMessage.sourceId()}")
                return super.onConsoleMessage(consoleMessage)
            }

            // No new window is created: the link under the last touch, read from the hit test,
            // goes to handleLink and true is returned to claim the request.
            override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {

                val result = view.hitTestResult
                handleLink(Uri.parse(result.extra))

                return true
            }
        })

        // Installed through super for the same reason as the chrome client; the override of
        // setWebViewClient only stores the delegate.
        super.setWebViewClient(object : WebViewClient() {

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {

                // The request and error objects given here exist from API 23, so the delegate is
                // only notified from that level on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)        {

                    myWebViewClient?.run {
                        onReceivedError(view, request, error)
                    }
                }
            }

            // Rules are checked in order and the first match wins; each matching branch returns
            // true so the WebView does not load the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {

                request.url.apply {
                    // For a mailto: link, a chooser for ACTION_SENDTO opens with the whole mailto
                    // URI as data.
                    if (toString().startsWith("mailto:")) {
                        context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SENDTO, this), "Email senden"))
                        return true
                    }

                    if (toString().startsWith("tel:")) {
                        context.startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, this), "Öffnen mit"))
                        return true
                    }

                    // The "quote" query parameter becomes the shared text. If the target package
                    // is missing, the store is tried first through a market: URI, then through the
                    // web store page.
                    if (toString().startsWith("https://www.facebook.com/")) {
                        val sendIntent: Intent = Intent()
                        try {
                            sendIntent.action = Intent.ACTION_SEND
                            sendIntent.putExtra(Intent.EXTRA_TEXT, Uri.parse(toString()).getQueryParameter("quote"))
                            sendIntent.type = "text/plain"
                            sendIntent.`package` = "com.facebook.katana"
                            context.startActivity(sendIntent)
                        }
                        catch (e: android.content.ActivityNotFoundException) {
                            // Reached when the package-bound send intent finds no activity; the
                            // store intents get NEW_TASK so they can start from a non-Activity
                            // context.
                            try {
                                val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.facebook.katana"))
                                marketIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                context.startActivity(marketIntent)
                            }
                            catch(anfe: android.content.ActivityNotFoundException) {
                                val storeIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.facebook.katana"))
                                storeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                context.startActivity(storeIntent)
                            }
                        }

                        return true
                    }

                    // Same three-step fallback as above, but the shared text comes from the "text"
                    // query parameter.
                    if (toString().startsWith("https://api.whatsapp.com/")) {

                        val sendIntent: Intent = Intent()
                        try {
                            sendIntent.action = Intent.ACTION_SEND
                            sendIntent.putExtra(Intent.EXTRA_TEXT, Uri.parse(toString()).getQueryParameter("text"))
                            sendIntent.type = "text/plain"
                            sendIntent.`package` = "com.whatsapp"
                            context.startActivity(sendIntent)
                        }
                        catch (e: android.content.ActivityNotFoundException) {
                            try {
                                val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.whatsapp"))
                                marketIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                context.startActivity(marketIntent)
                            }
                            catch(anfe: android.content.ActivityNotFoundException) {
                                val storeIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.whatsapp"))
                                storeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                context.startActivity(storeIntent)
                            }
                        }

                        return true
                    }

                    if (toString().startsWith("https://api.whatsapp.com/")) {

                        val sendIntent: Intent = Intent()

                        try {
                            sendIntent.action = Intent.ACTION_SEND
                            sendIntent.putExtra(Intent.EXTRA_TEXT, Uri.parse(toString()).getQueryParameter("text"))
                            sendIntent.type = "text/plain"
                            sendIntent.`package` = "com.whatsapp"
                            context.startActivity(sendIntent)
                        }
                        catch (e: android.content.ActivityNotFoundException) {

                            try {
                                val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.whatsapp"))
                                marketIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                context.startActivity(marketIntent)
                            }
                            catch(anfe: android.content.ActivityNotFoundException) {
                                val storeIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.whatsapp"))
                                storeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                context.startActivity(storeIntent)
                            }
                        }


                        return true
                    }

                    // In this branch the app is checked before starting, and a toast is shown
                    // instead of trying the store.
                    if (toString().startsWith("whatsapp://")) {

                        val sendIntent: Intent = Intent()

                        sendIntent.action = Intent.ACTION_SEND
                        sendIntent.putExtra(Intent.EXTRA_TEXT, Uri.parse(toString()).getQueryParameter("text"))
                        sendIntent.type = "text/plain"
                        sendIntent.`package` = "com.whatsapp"
                        // Asking the package manager first avoids the ActivityNotFoundException
                        // that startActivity would throw.
                        if (isCallable(sendIntent)) {
                            context.startActivity(sendIntent)
                        }
                        else {
                            Toast.makeText(context, "Whatsapp ist nicht installiert", Toast.LENGTH_SHORT).show()
                        }

                        return true
                    }

                    // Case-sensitive suffix test on the whole URI: "doc.pdf" matches, but
                    // "doc.pdf?x=1" or "DOC.PDF" fall through to the http(s) rule.
                    if(toString().endsWith(".pdf")) {
                        handlePdf(this)
                        return true
                    }

                    // Only reached when none of the app-specific prefixes above matched.
                    if (toString().startsWith("http://") || toString().startsWith("https://")) {

                        // a link to another site opens in the browser: no other site's page gets
                        // this view's bridge
                        if (forceTargetLinkBlank || (view.url != null && Uri.parse(view.url).host != host)) {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(this@apply.toString())))
                        }
                        else {
                            // Loading explicitly and returning true keeps same-host pages under
                            // this client rather than the WebView's default loading.
                            view.loadUrl(this@apply.toString())
                        }

                        return true
                    }
                }

                // Other schemes, such as intent: or file:, are left to the delegate, and its
                // answer decides whether the view loads them.
                myWebViewClient?.run {
                    return shouldOverrideUrlLoading(view, request)
                }

                // With no delegate, any URL not matched above is blocked.
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

                myWebViewClient?.run {
                    onPageStarted(view, url, favicon)
                }
            }

            // The delegate runs first, then the queued ready callbacks, and only then is the flag
            // set; so a setIfPageReady call made inside a ready callback is queued, not run at
            // once.
            override fun onPageFinished(view: WebView?, url: String?) {

                myWebViewClient?.run {
                    onPageFinished(view, url)
                }

                // Runs on every finished load, not just the first, so queued callbacks fire again
                // on later navigations.
                pageReadyCallback.onPageReady(this@BaseWebView)

                isPageReady = true
            }

            override fun onLoadResource(view: WebView, url: String) {

                myWebViewClient?.run {
                    onLoadResource(view, url)
                }
            }
        })
    }

    /**
     * Stores BLANK for true and SELF for false in defaultLinkTarget.
     */
    fun blankLinkTargetByDefault(blank: Boolean) {

        defaultLinkTarget = if(blank) LinkTargetType.BLANK else LinkTargetType.SELF
    }

    fun setDownloadCallback(callback: DownloadCallback?) {

        myDownloadCalback = callback
    }

    /**
     * Overridden to store a delegate only; the internal chrome client from init stays installed.
     */
    override fun setWebChromeClient(client: WebChromeClient?) {

        this.myWebChromeClient = client
    }

    /**
     * Same pattern as setWebChromeClient: the client becomes a delegate called by the internal
     * view client.
     */
    override fun setWebViewClient(client: WebViewClient) {

        this.myWebViewClient = client
    }

    /**
     * Runs the callback now if a page has already finished loading; otherwise it is queued and
     * runs on every later onPageFinished, since nothing removes it.
     */
    fun setIfPageReady(callback: (webview: WebView) -> Unit) {

        if(isPageReady) {
            callback.invoke(this)
        }
        else {
            // The wrapper passes this view, not the argument it receives; both are the same
            // BaseWebView.
            pageReadyCallback.addOnPageReadyCallback(
                object : OnPageReadyCallback {
                    override fun onPageReady(webview: BaseWebView) {
                        callback.invoke(this@BaseWebView)
                    }
                }
            )
        }
    }

    /**
     * Leaves the PDF to whatever app handles ACTION_VIEW for its URI; no MIME type is set.
     */
    private fun handlePdf(uri: Uri) {
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * Used for links from onCreateWindow. It matches the same prefixes as
     * shouldOverrideUrlLoading, but every http(s) link goes to an external app with no host check,
     * and unmatched schemes return false.
     */
    private fun handleLink(uri: Uri): Boolean {

        uri.run {

            if (toString().startsWith("mailto:")) {
                context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SENDTO, this), "Email senden"))
                return true
            }

            if (toString().startsWith("tel:")) {
                context.startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, this), "Öffnen mit"))
                return true
            }

            if (toString().startsWith("https://www.facebook.com/")) {
                val sendIntent: Intent = Intent()
                try {
                    sendIntent.action = Intent.ACTION_SEND
                    sendIntent.putExtra(Intent.EXTRA_TEXT, Uri.parse(toString()).getQueryParameter("quote"))
                    sendIntent.type = "text/plain"
                    sendIntent.`package` = "com.facebook.katana"
                    context.startActivity(sendIntent)
                }
                catch (e: android.content.ActivityNotFoundException) {
                    try {
                        val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.facebook.katana"))
                        marketIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(marketIntent)
                    }
                    catch(anfe: android.content.ActivityNotFoundException) {
                        val storeIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.facebook.katana"))
                        storeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(storeIntent)
                    }
                }

                return true
            }

            if (toString().startsWith("https://api.whatsapp.com/")) {

                val sendIntent: Intent = Intent()
                try {
                    sendIntent.action = Intent.ACTION_SEND
                    sendIntent.putExtra(Intent.EXTRA_TEXT, Uri.parse(toString()).getQueryParameter("text"))
                    sendIntent.type = "text/plain"
                    sendIntent.`package` = "com.whatsapp"
                    context.startActivity(sendIntent)
                }
                catch (e: android.content.ActivityNotFoundException) {
                    try {
                        val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.whatsapp"))
                        marketIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(marketIntent)
                    }
                    catch(anfe: android.content.ActivityNotFoundException) {
                        val storeIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.whatsapp"))
                        storeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(storeIntent)
                    }
                }

                return true
            }

            if (toString().startsWith("https://api.whatsapp.com/")) {

                val sendIntent: Intent = Intent()

                try {
                    sendIntent.action = Intent.ACTION_SEND
                    sendIntent.putExtra(Intent.EXTRA_TEXT, Uri.parse(toString()).getQueryParameter("text"))
                    sendIntent.type = "text/plain"
                    sendIntent.`package` = "com.whatsapp"
                    context.startActivity(sendIntent)
                }
                catch (e: android.content.ActivityNotFoundException) {

                    try {
                        val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.whatsapp"))
                        marketIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(marketIntent)
                    }
                    catch(anfe: android.content.ActivityNotFoundException) {
                        val storeIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.whatsapp"))
                        storeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(storeIntent)
                    }
                }


                return true
            }

            if (toString().startsWith("whatsapp://")) {

                val sendIntent: Intent = Intent()

                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TEXT, Uri.parse(toString()).getQueryParameter("text"))
                sendIntent.type = "text/plain"
                sendIntent.`package` = "com.whatsapp"
                if (isCallable(sendIntent)) {
                    context.startActivity(sendIntent)
                }
                else {
                    Toast.makeText(context, "Whatsapp ist nicht installiert", Toast.LENGTH_SHORT).show()
                }

                return true
            }

            // Unlike the in-view rule, there is no same-host loading here; popup links always
            // leave the app.
            if (toString().startsWith("http://") || toString().startsWith("https://")) {

                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(toString())))

                return true
            }
        }

        // Reached for schemes matched by no branch above; the only caller, onCreateWindow, ignores
        // the result.
        return false
    }

    /**
     * Reached only through DownloadHelper.fire; userAgent, contentDisposition, mimetype and
     * contentLength are accepted but not read, and URLs that are neither data: nor blob: do
     * nothing.
     */
    private fun handleDownload(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long) {

        // A data: URL carries its content inline, so it is written to disk here without any
        // network request.
        if(url.startsWith("data:")) {
            // saveData has already logged the error and reported onFailured before rethrowing, so
            // the exception is swallowed here.
            val file:File? = try { saveData(url) } catch (e: Exception) { return }
            if(file != null) {
                myDownloadCalback?.run {
                    onDownloaded(file)
                }
            }
            else {
                // Reached when saveData returns null, meaning the data: URL did not have the one
                // prefix saveData handles.
                val alertDialog: AlertDialog.Builder = AlertDialog.Builder(context)
                alertDialog.setTitle(context.getString(LocalizedString.Info.stringRes))
                alertDialog.setMessage(context.getString(R.string.fileDownloaded))
                alertDialog.setCancelable(false);
                alertDialog.setNegativeButton(android.R.string.cancel) { dialog, which -> }
                // The positive button opens the system downloads screen through the VIEW_DOWNLOADS
                // action.
                alertDialog.setPositiveButton(context.getString(R.string.open)) { dialog, which ->
                    context.startActivity(Intent("android.intent.action.VIEW_DOWNLOADS"))
                }
                alertDialog.create().show()
            }
        }
        else if(url.startsWith("blob:")) {
            // A blob: URL can only be read inside the page, so a script from the bridge runs
            // there; the result is ignored because a null callback is passed.
            evaluateJavascript(javascriptInterface.getBase64StringFromBlobUrl(url), null)
        }
    }

    /**
     * Case-sensitive suffix test against ".pdf" and ".docx"; for example "a.docx" gives true and
     * "a.DOCX" gives false.
     */
    private fun checkUriEnding(uri: String): Boolean {

        arrayListOf(".pdf", ".docx").forEach {

            if(uri.endsWith(it))
                return true
        }

        return false;
    }

    /**
     * True when at least one activity accepts the intent as a default-category match.
     */
    private fun isCallable(intent: Intent): Boolean {

        val list: List<ResolveInfo> = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return list.isNotEmpty()
    }

    /**
     * Returns null for any data: URL except UTF-8 text/xml, writes the decoded text as a .kml
     * file, and on a write or decode error reports onFailured and rethrows.
     */
    private fun saveData(data:String): File? {

        // The prefix match is exact, so a variant such as "charset=UTF-8" returns null.
        if(data.startsWith("data:text/xml;charset=utf-8,")) {
            var uniqueId = UUID.randomUUID().toString()
            // Example: UUID 3f2a9c1e-… becomes 3f2a9c1e… with dashes removed and is cut to "3f2a",
            // giving download-3f2a.kml; with only 65,536 possible names, a clash overwrites the
            // older file.
            var shortenedId = uniqueId.replace("-", "").substring(0, 4)
            // Only the first occurrence of the prefix is removed, leaving the URL-encoded payload.
            val imageDataBytes = data.replaceFirst("data:text/xml;charset=utf-8,", "");
            val dlDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val file = File(dlDir, "download-" + shortenedId + ".kml")

            try {
                // Decodes percent escapes, for example "%3Ckml%3E" becomes "<kml>"; URLDecoder
                // also turns '+' into a space.
                val decodedString: String = URLDecoder.decode(imageDataBytes, "utf-8")
                Log.i("JavascriptInterface/processBase64Data", "Download Path: " + file.absolutePath);
                // append is false, so an existing file with the same name is truncated.
                val fos = FileOutputStream(file, false)
                val writer = OutputStreamWriter(fos)
                writer.append(decodedString)
                writer.close()
                fos.flush()

            } catch (e: Exception) {
                Log.e("ERR", "Could not create file", e)
                // The file is reported even though writing failed, so the callback may receive a
                // path that is missing or only partly written.
                myDownloadCalback?.run {
                    onFailured(file, e)
                }
                // Rethrown so handleDownload stops without reporting onDownloaded.
                throw e
            }

            return file;
        }

        return null;
    }

    /**
     * Keeps ready callbacks; entries are only added and run, and clear is the one way to empty the
     * list.
     */
    private class PageReadyCallback {
        /**
         * Copy-on-write iteration works on a snapshot, so a callback that adds another while the
         * list runs causes no concurrent-modification error; the new entry runs from the next page
         * finish on.
         */
        private val onMenuReadyCallbackList = CopyOnWriteArrayList<OnPageReadyCallback>()
        internal fun addOnPageReadyCallback(callback: OnPageReadyCallback) {

            onMenuReadyCallbackList.add(callback)
        }

        internal fun onPageReady(webView: BaseWebView) {

            // Empty list means nothing to notify; the loop would do nothing anyway.
            if(onMenuReadyCallbackList.size > 0) {

                onMenuReadyCallbackList.forEach {
                    it.onPageReady(webView);
                }
            }
        }

        /**
         * Removes every queued callback at once; afterwards onPageReady notifies nobody until new
         * ones are added.
         */
        internal fun clear() {
            onMenuReadyCallbackList.clear()
        }
    }

    interface OnPageReadyCallback {
        fun onPageReady(webview: BaseWebView)
    }

    /**
     * Inner class so it can reach the private handleDownload; the callback saves a download by
     * calling fire with the arguments it got.
     */
    inner class DownloadHelper() {
        fun fire(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long) {
            handleDownload(url, userAgent, contentDisposition, mimetype, contentLength)
        }
    }

    /**
     * onDownloadStart gets every download along with the helper; onDownloaded and onFailured
     * report files written by saveData or by the bridge.
     */
    interface DownloadCallback {
        fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long, helper:DownloadHelper)
        fun onDownloaded(file:File)
        fun onFailured(file:File, exception:Exception)
    }
}
