package at.torvaria.infra.view

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.webkit.WebResourceRequest
import at.torvaria.infra.viewcontroller.ScreenTestApplication
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = ScreenTestApplication::class)
class BaseWebViewLinksTest {

    private lateinit var activity: Activity
    private lateinit var webView: BaseWebView

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A fresh view per test, hosted by a bare Activity, so the intents it starts land on that
        // activity's shadow.
        webView = BaseWebView(activity)
    }

    /** Asks the web view's client about a link as the page's tap would, and returns what was started. */
    private fun tap(url: String): Intent? {
        // Only the URL varies; the request is always a main-frame GET with a gesture and no
        // redirect.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request)
        // Null when the client handled the link itself or started nothing.
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Mail and phone intents arrive as choosers, and this unwraps the Intent inside.
     */
    private fun Intent.chosen() = getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!

    @Test
    fun linksGoToTheAppForTheirScheme() {
        assertEquals(Intent.ACTION_SENDTO, tap("mailto:bauhof@musterdorf.example")!!.chosen().action)
        assertEquals(Uri.parse("tel:+43123456"), tap("tel:+43123456")!!.chosen().data)

        val whatsapp = tap("https://api.whatsapp.com/send?text=Sperre")!!
        // The api.whatsapp.com link goes to the app by package, with the text query parameter as
        // EXTRA_TEXT.
        assertEquals("com.whatsapp", whatsapp.`package`)
        assertEquals("Sperre", whatsapp.getStringExtra(Intent.EXTRA_TEXT))

        // whatsapp:// only when the app is installed; else a hint
        assertEquals(null, tap("whatsapp://send?text=Sperre"))
        assertEquals("Whatsapp ist nicht installiert", ShadowToast.getTextOfLatestToast())

        // a web link opens in the page itself until there is history to go back to
        assertEquals(null, tap("https://maps.example/info"))
        // lastLoadedUrl shows that the view loaded the link itself instead of starting an
        // activity.
        assertEquals("https://maps.example/info", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun withoutWhatsappItsStorePageOpens() {
        // With checkActivities(true), starting an intent no activity resolves fails, so the
        // WhatsApp intent finds no app and only the registered store intent resolves.
        shadowOf(activity.application).checkActivities(true)
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(store,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        // Without the app, the WhatsApp link yields the store intent instead.
        assertEquals(store.data, tap("https://api.whatsapp.com/send?text=Sperre")!!.data)
    }
}
