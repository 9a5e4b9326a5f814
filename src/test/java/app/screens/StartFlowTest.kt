/*
 * Runs DMainActivity's start flow under Robolectric against local HTTP servers. One is a consent
 * server whose address reaches the app through a system property; the other is an app server that
 * records every check request body. setUp resets database, music, consent and AppsFlyer listener
 * state. Each test sets consent with consentGiven, switches the network with net and builds a
 * fresh activity with launch. The assertions follow the flow from consent, through the server's
 * answer, to either the menu or the WebView page, using the start screen's views, the recorded
 * checks, the WebView's shadow and AppsFlyer's conversion listener field.
 */
package app.screens

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.RoboCookieManager
import android.webkit.ValueCallback
import app.game.AttributionTracker
import app.util.MessageFormatter
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import com.sweerney.journeet.R
import com.sweerney.journeet.ddata.DAppDb
import com.sweerney.journeet.dscreens.DMainActivity
import com.usercentrics.sdk.UsercentricsOptions
import consent.adapter.ConsentFacade
import core.ConsentRegistry
import network.RequestClient
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCookieManager
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.AppServer
import standin.ConsentServer
import java.io.File

/** The start flow: install check, AppsFlyer behind consent, the policy WebView, from DMainActivity. */
@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * Stays null until a test starts it, so any launch before that gets no answer from the app
     * server.
     */
    private var app: AppServer? = null
    private lateinit var consentServer: ConsentServer
    /**
     * Controller of the latest launch, kept so the last test can pause the activity.
     */
    private lateinit var run: ActivityController<DMainActivity>

    @Before fun setUp() {
        DAppDb.instance?.close(); DAppDb.instance = null
        MessageFormatter.musicPlayer = null
        // Clears the consent registry's result and callbacks, so each test sets consent afresh.
        ConsentRegistry.initialized = false; ConsentRegistry.instance.result = null; ConsentRegistry.instance.callbacks.clear()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600000, 0) }
        // Serves consent responses from the files under stubs/standin/consent.
        consentServer = ConsentServer(File("stubs/standin/consent")).start()
        System.setProperty(RequestClient.SERVER_SETTING, consentServer.baseUrl)
        // AppsFlyer's own https requests go to a closed local port, never to the internet.
        System.setProperty("https.proxyHost", "127.0.0.1"); System.setProperty("https.proxyPort", "9")
        // Starts with the listener cleared, so a null listener means AppsFlyer has not started in
        // this test.
        listenerField().set(AppsFlyerLib.getInstance(), null)
    }

    @After fun tearDown() {
        app?.stop(); consentServer.stop()
        System.clearProperty(RequestClient.SERVER_SETTING)
    }

    private fun net(on: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            if (on) shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
    }

    private fun launch(): DMainActivity {
        // Every launch gets a fresh AttributionTracker for its activity.
        AttributionTracker.instance = null
        run = Robolectric.buildActivity(DMainActivity::class.java).setup()
        looper.idle()
        return run.get()
    }

    private fun until(c: () -> Boolean) {
        // Allows 500 rounds with 20 ms sleeps, about 10 s, which leaves room for real HTTP round
        // trips.
        repeat(500) { looper.idle(); if (c()) return; Thread.sleep(20) }
        fail("condition not reached")
    }

    /**
     * The start screen is a PolicyFragment found among all fragments, not through the screen
     * container.
     */
    private fun start(a: DMainActivity) = a.supportFragmentManager.fragments.first { it is PolicyFragment } as PolicyFragment
    private fun current(a: DMainActivity) = a.supportFragmentManager.findFragmentById(R.id.menu_activity_fragment)
    /**
     * Parses the i-th check request body the app server received as JSON.
     */
    private fun check(i: Int) = JSONObject(app!!.checks[i])
    /**
     * Finds the public field of the AppsFlyer instance whose type is the conversion listener;
     * first throws if no such field exists.
     */
    private fun listenerField() =
        AppsFlyerLib.getInstance().javaClass.fields.first { it.type == AppsFlyerConversionListener::class.java }

    /** The consent SDK as the app's initConsent finds it, with the user's answer [accept] already given. */
    private fun consentGiven(accept: Boolean) {
        val context = RuntimeEnvironment.getApplication()
        // Initializes only while no result exists, because the result stays set after the first
        // call within a test.
        if (ConsentRegistry.instance.result == null) ConsentRegistry.initialize(UsercentricsOptions("USERCENTRICS_SETTINGS_ID", "", "latest", 10000L, config.LogLevel.DEBUG, "", true), context)
        until { ConsentRegistry.instance.result != null }
        // getOrThrow rethrows any initialization failure into the test.
        val facade = (ConsentRegistry.instance.result as Result<*>).getOrThrow() as ConsentFacade
        if (accept) facade.acceptAll() else facade.denyAll()
    }

    @Test fun startFlowShowsErrorWithRetryOfflineOrOnErrorAnswerAndTheMenuOnAnEmptyAnswer() {
        // Consent is denied, so AppsFlyer stays off for the whole test.
        consentGiven(false)
        net(false)
        // Offline, the error shows at once with no progress bar.
        var b = start(launch()).binding
        assertEquals(View.VISIBLE, b.errorLayout.visibility)
        assertEquals(View.GONE, b.progressBar.visibility)
        // Online, but the app's server does not answer: the error answer.
        net(true)
        // This second launch is online, but no app server is running yet.
        val a = launch()
        b = start(a).binding
        until { b.errorLayout.visibility == View.VISIBLE }
        assertTrue(b.retryButton.hasOnClickListeners())
        // The server is started before the retry, so the retried check gets an answer.
        app = AppServer().start()
        b.retryButton.performClick()
        assertEquals(View.GONE, b.errorLayout.visibility)
        until { current(a) is MenuFragment }
        val sent = check(0)
        assertEquals(a.packageName, sent.getString("package"))
        assertEquals(a.packageManager.getPackageInfo(a.packageName, 0).firstInstallTime.toString(), sent.getString("first_install_time"))
        // The AppsFlyer data is empty because consent was denied.
        assertEquals("", sent.getString("appsflyer_data"))
    }

    @Test fun appsFlyerStartsOnlyWithConsentAndItsCampaignAndTheReferrerGoToTheCheckForTheVisitorPage() {
        app = AppServer().start()
        net(true)
        consentGiven(false)
        val first = launch()
        until { current(first) is MenuFragment }
        // With consent denied, no conversion listener was ever set.
        assertNull(listenerField().get(AppsFlyerLib.getInstance()))
        assertEquals("", check(0).getString("appsflyer_data"))

        // A stand-in Play install referrer service, whose referrer holds an entry without '='.
        val context = RuntimeEnvironment.getApplication()
        val service = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        shadowOf(context.packageManager).apply {
            // Installs the Play Store package and registers its referrer service under the intent
            // filter the referrer client binds with.
            installPackage(PackageInfo().apply { packageName = service.packageName; longVersionCode = 80837300 })
            addServiceIfNotPresent(service)
            addIntentFilterForService(service, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        }
        // Binding to that service returns this object, whose method answers with the referrer in a
        // Bundle.
        shadowOf(context).setComponentNameAndServiceForBindService(service, object : IGetInstallReferrerService.Stub() {
            override fun c(request: Bundle) = Bundle().apply { putString("install_referrer", "utm_source=news&gclid") }
        })
        // With consent stored, the check of the next start waits for AppsFlyer's campaign: one check, no retry.
        consentGiven(true)
        val a = launch()
        val b = start(a).binding
        until { listenerField().get(AppsFlyerLib.getInstance()) != null }
        // So far only the first launch's check has arrived; this launch's check is still waiting.
        assertEquals(1, app!!.checks.size)
        (listenerField().get(AppsFlyerLib.getInstance()) as AppsFlyerConversionListener)
            .onConversionDataSuccess(mapOf("campaign" to "summer"))
        // Delivering the campaign releases the waiting check.
        until { app!!.checks.size == 2 }
        assertEquals("summer", check(1).getString("appsflyer_data"))
        assertEquals("news", check(1).getString("utm_source"))
        // utm_medium is missing from the referrer, so it is sent as an empty string.
        assertEquals("", check(1).getString("utm_medium"))
        // The server's visitor answer opens its page in the WebView.
        val web = shadowOf(b.webViewIn)
        until { web.lastLoadedUrl != null }
        assertTrue(web.lastLoadedUrl.startsWith(app!!.baseUrl + "/visit/"))
        assertEquals(mapOf("X-Requested-With" to "app-view"), web.lastAdditionalHttpHeaders)
        assertEquals(View.GONE, b.errorLayout.visibility)
        // The screen container is empty: no menu is put over the page.
        assertNull(current(a))
    }

    @Test fun policyScreenLoadsWalksBackRetriesPicksImagesAndFlushesCookies() {
        var flushes = 0
        // Replaces the shadow's static cookie manager with one that counts flush calls.
        ShadowCookieManager::class.java.getDeclaredField("cookieManager").apply { isAccessible = true }
            .set(null, object : RoboCookieManager() { override fun flush() { flushes++ } })
        app = AppServer().start()
        net(true)
        consentGiven(false)
        val a = launch()
        until { current(a) is MenuFragment }
        (current(a) as MenuFragment).binding.btnPolicy.performClick()
        looper.idle()
        val policy = current(a) as PolicyFragment
        val view = policy.binding.webViewIn
        val web = shadowOf(view)
        // Opened from the menu, the policy screen loads its fixed address.
        assertEquals("https://docs.host.example/", web.lastLoadedUrl)

        // Finishing the load hides the progress bar and shows the WebView.
        web.webViewClient.onPageFinished(view, web.lastLoadedUrl)
        assertEquals(View.GONE, policy.binding.progressBar.visibility)
        assertEquals(View.VISIBLE, view.visibility)

        // Back walks the page's history, and is left to the screen once there is none.
        web.pushEntryToHistory("https://docs.host.example/"); web.pushEntryToHistory("https://docs.host.example/terms")
        val back = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)
        val info = View::class.java.getDeclaredField("mListenerInfo").apply { isAccessible = true }.get(view)
        // Reads the WebView's key listener out of View's private listener info by reflection, so
        // it can be called directly.
        val key = info.javaClass.getDeclaredField("mOnKeyListener").apply { isAccessible = true }.get(info) as View.OnKeyListener
        assertTrue(key.onKey(view, KeyEvent.KEYCODE_BACK, back))
        assertEquals(1, web.goBackInvocations)
        // After one goBack the shadow has nothing left to return to, so the listener returns false
        // and does not call goBack again.
        assertFalse(key.onKey(view, KeyEvent.KEYCODE_BACK, back))
        assertEquals(1, web.goBackInvocations)

        // A load error offline shows the retry; offline, retry only tells; online, it reloads.
        net(false)
        // A null request and a null error are enough to show the error layout.
        web.webViewClient.onReceivedError(view, null, null)
        val b = policy.binding
        assertEquals(View.VISIBLE, b.errorLayout.visibility)
        b.retryButton.performClick()
        assertEquals(View.VISIBLE, b.errorLayout.visibility)
        // The offline retry never reloads the page.
        assertEquals(0, web.reloadInvocations)
        net(true)
        b.retryButton.performClick()
        assertEquals(View.GONE, b.errorLayout.visibility)
        assertEquals(View.VISIBLE, b.progressBar.visibility)
        // The online retry swaps the error for the progress bar and reloads exactly once.
        assertEquals(1, web.reloadInvocations)

        // The page's file chooser gets the image picked.
        var got: Array<Uri>? = null
        // Returning true means the app has taken over the page's file chooser request.
        assertTrue(web.webChromeClient.onShowFileChooser(view, ValueCallback { got = it }, null))
        val asked = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, asked.intent.action)
        // The chooser wraps an intent for any image type.
        assertEquals("image/*", asked.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.type)
        val image = Uri.parse("content://media/external/images/1")
        // Sends an OK result for that request, and its uri reaches the page's callback.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(image))
        assertArrayEquals(arrayOf(image), got)

        run.pause()
        // Pausing the activity flushed the cookies at least once.
        assertTrue(flushes > 0)
    }
}
