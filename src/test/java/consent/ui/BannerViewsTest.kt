/*
 * Robolectric tests that start DMainActivity against a local ConsentServer serving edited consent
 * settings, then drive the consent banner dialog by tapping its views. After each tap they check
 * what the banner shows, what the facade stores, what the server received and whether AppsFlyer's
 * SessionHolder completed. setUp resets the singletons and preferences the app keeps between
 * starts and serves a fresh copy of the consent directory, so tests can rerun it mid-test, once
 * per button or per TCF decision, and start clean each time. Any edit to the settings file must
 * come before banner(). Each tap is followed by idling the main looper, and asynchronous effects
 * are awaited with until.
 */
package consent.ui

import android.app.Dialog
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import app.consent.ui.ConsentLayout
import app.game.SessionHolder
import com.sweerney.journeet.R
import com.sweerney.journeet.ddata.DAppDb
import com.iabtcf.decoder.TCString
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.ui.components.UCToggle
import consent.adapter.ConsentFacade
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.game.AttributionTracker
import com.sweerney.journeet.dscreens.DMainActivity
import core.ConsentRegistry
import network.RequestClient
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.ConsentServer
import storage.DeviceStorageImpl
import tcfservice.TcfFacade
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

private const val LABELS = """"a": {"a": "Cookies here", "b": "We use cookies.", "c": "More", "d": "Save", "e": "Privacy settings",
    "g": "Choose.", "k0": "Accept all", "m0": "Deny all", "D": "Privacy policy", "C_3": "Imprint"},
    "f": "https://example.com/privacy", "e": "https://example.com/imprint" """

/** The consent banner's views, opened from DMainActivity's first run. */
@RunWith(RobolectricTestRunner::class)
class BannerViewsTest {
    /**
     * Each test gets its own folder, deleted afterwards. newFolder runs on every setUp, so reruns
     * within one test never share a directory.
     */
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Checked with isInitialized in setUp because setUp can run again while a server from the same
     * test is still up.
     */
    private lateinit var server: ConsentServer
    /**
     * The merged settings file. Tests that need more settings rewrite it after setUp and before
     * banner().
     */
    private lateinit var settings: File
    /**
     * Read anew on each use. idle() runs the main-thread tasks already queued, so clicks and
     * posted work take effect only after it.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // Closing and nulling the database makes the next activity start build a new one.
        DAppDb.instance?.close(); DAppDb.instance = null
        if (::server.isInitialized) server.stop()
        // Empties both preference files so no consent or app setting from a previous run survives.
        listOf("usercentrics", app.packageName + "_preferences")
            .forEach { app.getSharedPreferences(it, Context.MODE_PRIVATE).edit().clear().commit() }
        // Clears the registry's result and callbacks so the next activity start initializes the
        // SDK again rather than reusing the last facade.
        ConsentRegistry.initialized = false; ConsentRegistry.instance.result = null; ConsentRegistry.instance.callbacks.clear()
        // Every MediaPlayer data source reports a duration of 600000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600000, 0) }
        val dir = tmp.newFolder()
        File("stubs/standin/consent").copyRecursively(dir)
        settings = File(dir, "settings/USERCENTRICS_SETTINGS_ID.json")
        // Merges the LABELS members into the copied settings. On a key clash the LABELS value
        // wins.
        settings.writeText(JsonObject(json(settings.readText()) + json("{$LABELS}")).toString())
        for (services in listOf(File(dir, "services.json"), File(dir, "services-de.json")))
            // A plain text insert: every object with a templateId key gains cookieMaxAgeSeconds
            // 3600, in both the English and the German services. The storage dialog test reads
            // this value back as "3600 seconds".
            services.writeText(services.readText().replace("\"templateId\"", "\"cookieMaxAgeSeconds\": 3600, \"templateId\""))
        server = ConsentServer(dir).start()
        // RequestClient reads the server address from this system property. tearDown clears it.
        System.setProperty(RequestClient.SERVER_SETTING, server.baseUrl)
        // HTTPS connections that use the JVM's default proxy settings are sent to port 9 on the
        // local host.
        System.setProperty("https.proxyHost", "127.0.0.1"); System.setProperty("https.proxyPort", "9")
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // Gives the active network the internet capability, so code that checks connectivity sees
        // a usable network.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
    }

    @After fun tearDown() { server.stop(); System.clearProperty(RequestClient.SERVER_SETTING) }

    /**
     * Polls up to 300 times. Each round idles the looper before testing c, then sleeps 20 ms so
     * background threads can progress, which gives about six seconds of waiting before the test
     * fails.
     */
    private fun until(c: () -> Boolean) {
        repeat(300) { looper.idle(); if (c()) return; Thread.sleep(20) }
        fail("condition not reached")
    }

    /** Starts the app and returns the banner's dialog once it shows. */
    private fun banner(): Dialog {
        // Nulled so the activity creates a new tracker. appsFlyerStarted reads whatever instance
        // exists afterwards.
        AttributionTracker.instance = null
        // setup() takes the activity through create, start and resume, which opens the banner.
        Robolectric.buildActivity(DMainActivity::class.java).setup()
        // The banner appears asynchronously, so this waits until the newest dialog is actually
        // showing.
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Throws if the text is not a JSON object.
     */
    private fun json(text: String) = Json.parseToJsonElement(text).jsonObject

    /**
     * Pre-order walk: a view comes before its children, and children come in index order. Hidden
     * views are included.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * isShown also requires every ancestor to be visible, so views on tabs or layers not on screen
     * drop out.
     */
    private fun Dialog.all() = views(window!!.decorView).filter { it.isShown }
    /**
     * Texts come in tree order, which is why the first-layer test can compare against an exact
     * ordered list.
     */
    private fun Dialog.texts() = all().mapNotNull { (it as? TextView)?.text?.toString() }
    private fun Dialog.click(text: String) {
        // Throws NoSuchElementException if no shown TextView has exactly this text.
        all().first { (it as? TextView)?.text?.toString() == text }.performClick(); looper.idle()
    }

    /** Expands the card titled [title] through its header and returns it. */
    private fun Dialog.expand(title: String): ConsentLayout {
        // Picks the first shown card with a TextView titled title anywhere inside it.
        val card = all().filterIsInstance<ConsentLayout>().first { c -> views(c).any { (it as? TextView)?.text == title } }
        // Throws if the card has no header view.
        card.findViewById<View>(R.id.ucCardHeader)!!.performClick(); looper.idle()
        return card
    }

    /**
     * getOrThrow rethrows the SDK's initialization failure instead of letting it surface later as
     * a cast error.
     */
    private val facade get() = (ConsentRegistry.instance.result as Result<*>).getOrThrow() as ConsentFacade
    /**
     * Keyed by each service's a and valued by its b. The tests expect keys such as
     * essential-consent and appsflyer with Boolean values.
     */
    private fun stored() = facade.getServices().associate { it.a to it.b }
    /** Whether the app started AppsFlyer (its SessionHolder ran). */
    private fun appsFlyerStarted() = (AttributionTracker::class.java.getDeclaredField("appsFlyerProvider")
        .also { it.isAccessible = true }.get(AttributionTracker.instance) as SessionHolder).answered.let { it.isCompleted && runBlocking { it.await() } }

    @Test fun firstLayerShowsTitleTextLinksAndButtons() {
        val texts = banner().texts()
        // Save and Privacy settings are second-layer texts, so they must not appear here.
        assertEquals(listOf("Cookies here", "We use cookies.", "Privacy policy", "Imprint", "Deny all", "Accept all", "More"), texts)
    }

    @Test fun acceptAllAndDenyAllCloseTheBannerAndStoreTheAnswerAppsFlyerFollows() {
        for ((button, given) in listOf("Accept all" to true, "Deny all" to false)) {
            // Resets the app and server so the second button starts from a first run, not from the
            // first button's answer.
            setUp()
            val d = banner()
            d.click(button)
            until { !d.isShowing }
            assertEquals(mapOf("essential-consent" to true, "appsflyer" to given), stored())
            // Skips records containing INITIAL_PAGE_LOAD and waits for one carrying the appsflyer
            // consent with the chosen status.
            until { server.savedConsents.any { "INITIAL_PAGE_LOAD" !in it && "\"appsflyer\",\"version\":\"1.0.0\",\"status\":$given" in it } }
            // After Deny all, this checks only at this moment that AppsFlyer has not started; it
            // does not wait.
            if (given) until { appsFlyerStarted() } else assertFalse(appsFlyerStarted())
        }
    }

    @Test fun moreOpensTheSecondLayerWithItsTabs() {
        val d = banner()
        d.click("More")
        val texts = d.texts()
        assertTrue(texts.containsAll(listOf("Privacy settings", "Choose.", "Categories", "Services", "Essential", "Marketing", "Save")))
        assertFalse("Cookies here" in texts)
        d.click("Services")
        assertTrue(d.texts().containsAll(listOf("AppsFlyer", "Consent Management")))
        // The Services tab replaces the Categories content, so the category names go out of view.
        assertFalse("Marketing" in d.texts())
    }

    @Test fun togglingACategoryTurnsItsServicesAndSaveStoresTheChoice() {
        val d = banner()
        d.click("More")
        // Only shown switches, in tree order: index 0 is Essential and index 1 is Marketing.
        val toggles = d.all().filterIsInstance<UCToggle>()
        // Essential is fixed on; Marketing's switch drives its AppsFlyer switch.
        assertFalse(toggles[0].isEnabled)
        // Taken from the whole tree, hidden views included, as the fourth UCToggle in tree order.
        val appsFlyer = views(d.window!!.decorView).filterIsInstance<UCToggle>()[3]
        assertFalse(toggles[1].isChecked || appsFlyer.isChecked)
        toggles[1].performClick()
        assertTrue(appsFlyer.isChecked)
        d.click("Save")
        until { !d.isShowing }
        // Save also stores the essential service as granted.
        assertEquals(mapOf("essential-consent" to true, "appsflyer" to true), stored())
        until { appsFlyerStarted() }
    }

    @Test fun aServicesDetailsOpenAndItsCookieInformationShows() {
        val d = banner()
        d.click("More"); d.click("Services")
        // The storage information link stays hidden until the card is expanded.
        assertFalse("Show storage information" in d.texts())
        val card = d.expand("AppsFlyer")
        assertTrue(d.texts().containsAll(listOf("Marketing", "Art. 6 (1) a GDPR", "24 months", "Show storage information")))
        // The description shows once, in the details, not again under the title.
        assertEquals(1, views(card).count { it.isShown && (it as? TextView)?.text == "Measures where installs of the app come from." })
        d.click("Show storage information")
        val info = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(info.isShowing)
        // 3600 comes from the cookieMaxAgeSeconds that setUp wrote into the services.
        assertEquals("Maximum storage duration: 3600 seconds", info.listView.adapter.getItem(0))
    }

    @Test fun linksOpenTheirUrlAndSecondLayerLinksReportTheirEvent() {
        val d = banner()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // nextStartedActivity removes the activity it returns, so this empties the queue, and the
        // next one read is the one the tap started.
        while (app.nextStartedActivity != null) Unit
        // The tap lands on the link's row: its text view is not clickable.
        (d.all().first { (it as? TextView)?.text?.toString() == "Privacy policy" }.parent as View).performClick(); looper.idle()
        val intent = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/privacy", intent.dataString)
        // Opening a link leaves the banner open.
        assertTrue(d.isShowing)
        // The second layer's header links report their event through the UI's event sink.
        d.click("More")
        val out = java.io.ByteArrayOutputStream(); val stdout = System.out
        // Auto-flushing stream, so printed lines reach out before until checks it.
        System.setOut(java.io.PrintStream(out, true))
        try {
            d.click("Privacy policy")
            // The second layer's link opens the same URL as the first layer's link.
            assertEquals("https://example.com/privacy", app.nextStartedActivity.dataString)
            until { "Event PRIVACY_POLICY_LINK" in out.toString() }
        } finally { System.setOut(stdout) }
    }

    @Test fun aLanguageChangeOnTheSecondLayerRedrawsItOnItsTabInThatLanguage() {
        val d = banner()
        d.click("More"); d.click("Services"); d.click("Language")
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        val items = views(popup.contentView).filterIsInstance<TextView>()
        // Items are in tree order, with the language code as tag and the language name as text.
        assertEquals(listOf("de", "en"), items.map { it.tag })
        assertEquals(listOf("Deutsch", "English"), items.map { it.text.toString() })
        // The stand-in's German settings and services; the headings are the app's strings in German.
        items[0].performClick()
        // Dienste is the Services heading in German, so the redraw kept the Services tab.
        until { "Dienste" in d.texts() }
        assertFalse(popup.isShowing)
        // Still the second layer: its close button is shown.
        assertTrue(d.all().any { it.id == R.id.ucSecondLayerCloseButton })
        d.expand("AppsFlyer")
        assertTrue(d.texts().containsAll(listOf("Sprache", "Schließen", "Kategorie", "Rechtsgrundlage", "Aufbewahrungsdauer",
            "Speicherinformationen anzeigen", "Weniger", "Kopieren", "Misst, woher Installationen der App kommen.", "24 Monate")))
    }

    @Test fun theCloseButtonClosesWithNoInteractionReported() {
        val d = banner()
        d.click("More")
        d.all().first { it.id == R.id.ucSecondLayerCloseButton }.performClick()
        until { !d.isShowing }
        // Only the first run's implicit consents went to the server.
        assertTrue(server.savedConsents.all { "INITIAL_PAGE_LOAD" in it })
        // Closing without a choice leaves the stored defaults: essential on and AppsFlyer off.
        assertEquals(mapOf("essential-consent" to true, "appsflyer" to false), stored())
        assertFalse(appsFlyerStarted())
    }

    @Test fun theCcpaLayersOkSavesItsOptOutSwitch() {
        // Must be written before banner() starts the app, since the app reads its settings at
        // startup.
        settings.writeText(JsonObject(json(settings.readText()) +
            json("""{"s": {"a": "Do not sell", "b": "OK", "c": "CCPA title", "f": "Manage", "h": true, "i": "ALL", "j": true}}""")).toString())
        val d = banner()
        assertTrue(d.texts().containsAll(listOf("CCPA title", "Do not sell", "OK")))
        // single() also asserts that the CCPA layer shows exactly one switch.
        d.all().filterIsInstance<UCToggle>().single().performClick()
        d.click("OK")
        until { !d.isShowing }
        // The only switch's click is read back as c of the stored CCPA data.
        assertEquals(true, facade.application.ccpaDataSource.currentData().c)
        assertEquals(mapOf("essential-consent" to true, "appsflyer" to false), stored())
    }

    @Test fun tcfDecisionsGoIntoTheTcStringSentWithTheConsentsAndARestartRestoresIt() {
        // Each decision starts from a fresh setUp with TCF switched on and its labels merged in.
        fun decide(act: Dialog.() -> Unit): TCString {
            setUp()
            settings.writeText(JsonObject(json(settings.readText()) + json("""{"n": true, "t": {"c": "Purposes", "d": "Vendors", "o": "Consent",
                "p": "Legitimate interest", "q": "Agree to all", "r": "Refuse all", "s": "Save", "t": "Customise", "P": [10, 20], "E": "2.2"}}""")).toString())
            val d = banner()
            d.act()
            until { !d.isShowing }
            // The TC string is read from the IAB storage under the IABTCF_TCString key, and must
            // have been written before the banner closed.
            val tc = (facade.application.settingsProvider.value as DeviceStorageImpl).iabStorage.getString("IABTCF_TCString", null)!!
            // Waits until the server has received a consent record carrying exactly this TC
            // string.
            until { server.savedConsents.any { "\"consentString\":\"$tc\"" in it } }
            return TCString.decode(tc)
        }
        // Pairs the consented purpose ids with the consented vendor ids, so each decision can be
        // checked with one assertion.
        fun TCString.consented() = purposesConsent.toSet() to vendorConsent.toSet()
        assertEquals(setOf(1, 2) to setOf(10, 20), decide { click("Agree to all") }.consented())
        // Refuse all clears what was agreed to before.
        val refused = decide { (facade.tcfApi() as TcfFacade).handleOptimisticAcceptAll(""); click("Refuse all") }
        assertEquals(emptySet<Int>() to emptySet<Int>(), refused.consented())
        // Customise: consent to purpose 1 and to vendor 20 on their cards' switches, then save.
        val saved = decide {
            (all().first { (it as? TextView)?.text == "Customise" }.parent as View).performClick(); looper.idle()
            // Expands the card and returns the row holding its Consent label, where that card's
            // consent switch sits.
            fun consent(card: String) = views(expand(card)).first { (it as? TextView)?.text == "Consent" }.parent as ViewGroup
            views(consent("Store and/or access information on a device")).filterIsInstance<UCToggle>().single().performClick()
            // Switches to the vendor list before picking the vendor card.
            click("Vendors")
            views(consent("Sample Metrics GmbH")).filterIsInstance<UCToggle>().single().performClick()
            click("Save")
        }
        assertEquals(setOf(1) to setOf(20), saved.consented())
        // A restart of the SDK decodes the stored string into its TC model.
        val before = facade
        // Resets the registry just as setUp does, but keeps the preferences and the IAB storage,
        // so the saved string survives.
        ConsentRegistry.initialized = false; ConsentRegistry.instance.result = null; ConsentRegistry.instance.callbacks.clear()
        // Uses the same settings id as the served file, an empty rule set id and a 10000 ms
        // timeout.
        ConsentRegistry.initialize(UsercentricsOptions("USERCENTRICS_SETTINGS_ID", "", "latest", 10000L, config.LogLevel.DEBUG, "", true), RuntimeEnvironment.getApplication())
        until { ConsentRegistry.instance.result != null }
        // A new facade instance proves the SDK was really initialized again.
        assertNotSame(before, facade)
        val model = (facade.tcfApi() as TcfFacade).tcModel!!
        // The TC model rebuilt from storage holds the same purposes and vendors as the string that
        // was saved.
        assertEquals(saved.consented(), model.purposeConsents.ids to model.vendorConsents.ids)
    }
}
