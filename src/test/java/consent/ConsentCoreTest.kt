/*
 * Runs the SDK's start-up end to end under Robolectric against a ConsentServer that serves the
 * files under stubs/standin/consent. RequestClient is pointed at that server through a system
 * property. Each test first resets ConsentRegistry's shared state in setUp. It then calls
 * ConsentRegistry.initialize, either directly or through ConsentHandler.initConsent, pumps the
 * main looper until the registry's result is set, and unwraps that result into a ConsentFacade.
 * Assertions read back through the facade's components, the DeviceStorageImpl behind
 * settingsProvider, and the shared preference files the SDK writes. The registry is process-wide,
 * so without the reset a result left from an earlier test would end the wait at once.
 */
package consent

import android.content.Context
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.activity.ConsentHandler
import builder.ConsentBuilder
import com.usercentrics.sdk.UserDecision
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.UsercentricsServiceConsent
import consent.adapter.ConsentCallback
import consent.adapter.ConsentFacade
import core.ConsentRegistry
import network.RequestClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ConsentServer
import storage.DeviceStorageImpl
import app.setup.SdkComponents
import java.io.File

/** The consent SDK's core, started through ConsentRegistry / ConsentHandler.initConsent against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ConsentCoreTest {
    /**
     * Created in setUp and stopped in tearDown, so every test gets its own server over the same
     * stub directory.
     */
    private lateinit var server: ConsentServer
    /**
     * Read on every access rather than cached, so it always resolves to the application of the
     * test that is running.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()

    // The options ConsentHandler.initConsent builds, with the timeout given.
    private fun options(timeout: Long = 10000L) =
        UsercentricsOptions("USERCENTRICS_SETTINGS_ID", "", "latest", timeout, config.LogLevel.DEBUG, "", true)

    /**
     * The order matters here. The server must be running and its URL published before any test
     * starts the SDK. The registry's initialized flag and result must also be cleared, so that
     * awaitReady only returns once a result produced by this test has arrived.
     */
    @Before
    fun setUp() {
        server = ConsentServer(File("stubs/standin/consent")).start()
        // Publishes the server's base URL under RequestClient.SERVER_SETTING before any start, so
        // the SDK's requests reach this server.
        System.setProperty(RequestClient.SERVER_SETTING, server.baseUrl)
        ConsentRegistry.initialized = false
        ConsentRegistry.instance.result = null
        // Drops callbacks registered in an earlier test, so they cannot fire into this one.
        ConsentRegistry.instance.callbacks.clear()
    }

    /**
     * Clears the property as well as stopping the server, so no later test inherits a URL whose
     * server is gone.
     */
    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(RequestClient.SERVER_SETTING)
    }

    /**
     * Polls up to 200 times. Each round drains the main looper and checks done, with 25 ms sleeps
     * in between, so work that background threads post back gets a chance to run. After roughly
     * 200 × 25 ms = 5 s of sleeping the test fails with a message naming what.
     */
    private fun idleUntil(what: String, done: () -> Boolean) {
        repeat(200) {
            // Robolectric only runs posted main-thread work when the looper is idled, so without
            // this call the initialisation result would never be delivered.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        fail("timed out waiting for $what")
    }

    /**
     * getOrThrow rethrows an initialisation failure inside the test. A success value is cast to
     * ConsentFacade, and that cast fails for any other type.
     */
    private fun awaitReady(): ConsentFacade {
        idleUntil("the SDK") { ConsentRegistry.instance.result != null }
        return (ConsentRegistry.instance.result as Result<*>).getOrThrow() as ConsentFacade
    }

    private fun start(opts: UsercentricsOptions = options()): ConsentFacade {
        ConsentRegistry.initialize(opts, app)
        return awaitReady()
    }

    /**
     * Turns each consent's a and b into a map entry, so assertions compare plain maps.
     */
    private fun List<UsercentricsServiceConsent>.statuses() = associate { it.a to it.b }

    /**
     * Reads what storage holds rather than what an action returned, which lets tests check that a
     * result was also persisted. The cast requires settingsProvider to be backed by
     * DeviceStorageImpl.
     */
    private fun stored(facade: ConsentFacade) =
        (facade.application.settingsProvider.value as DeviceStorageImpl).storedSettings.services.associate { it.id to it.status }

    /**
     * Calls initConsent twice on one handler. The first call sets ConsentRegistry.initialized and
     * creates components carrying the default options. The second call replaces them with a new
     * components instance built from equal options. Each time the ready facade must point at the
     * current components, and the error counter staying at 0 shows that neither call reported a
     * failure.
     */
    @Test
    fun initConsentInitialisesOnceThenRebuildsFromTheSameOptions() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val handler = ConsentHandler(activity as Any)
        var errors = 0
        handler.initConsent({ errors++ }, { })
        assertTrue(ConsentRegistry.initialized)
        val first = ConsentRegistry.components!!
        assertEquals(options(), first.options)
        assertSame(first, awaitReady().application)

        handler.initConsent({ errors++ }, { })
        val second = ConsentRegistry.components!!
        assertNotSame(first, second)
        assertEquals(first.options, second.options)
        assertSame(second, awaitReady().application)
        assertEquals(0, errors)
    }

    /**
     * A timeout of 0 is replaced by 10000 both in httpClient.value and in the request client's
     * timeoutMillis. A positive 2500 passes through unchanged.
     */
    @Test
    fun timeoutFallsBackTo10000WhenNotPositive() {
        val facade = start(options(0L))
        assertEquals(10000L, facade.application.httpClient.value)
        assertEquals(10000L, facade.application.getRequestClient().timeoutMillis)
        assertEquals(2500L, start(options(2500L)).application.httpClient.value)
    }

    /**
     * Seeds the legacy default preferences, starts the SDK, and expects storage_version to reach 6
     * with each key carried over. uc_settings is removed from the legacy file, the CCPA timestamp
     * "100" becomes "100000" (100 × 1000), and user interaction "1" becomes "true".
     */
    @Test
    fun storedDataMigratesStepByStepToVersion6() {
        val legacy = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)
        val sdk = app.getSharedPreferences("usercentrics", Context.MODE_PRIVATE)
        legacy.edit()
            .putString("uc_settings", """{"controllerId":"ctrl-1","services":{"appsflyer":true,"essential-consent":true}}""")
            .putString("uc_ccpa_timestamp", "100")
            .putString("uc_user_interaction", "1")
            .commit()
        val facade = start()
        assertEquals(6, sdk.getInt("storage_version", 0))
        assertFalse(legacy.contains("uc_settings"))
        assertEquals("100000", sdk.getString("ccpa_timestamp_millis", null))
        assertEquals("true", sdk.getString("user_action_required", null))
        assertEquals("ctrl-1", facade.controllerId)
        assertEquals(true, stored(facade)["appsflyer"])

        // Version 5 data: step 6 turns history timestamps in seconds into milliseconds.
        sdk.edit().clear().putInt("storage_version", 5)
            .putString("settings", """{"services":[{"id":"appsflyer","status":true,"history":[{"timestamp":7}]}]}""")
            .commit()
        // Building SdkComponents directly and reading settingsProvider runs the migration without
        // a full start. A history timestamp of 7 stored at version 5 comes out as 7 × 1000 = 7000.
        val storage = SdkComponents(options(), app).settingsProvider.value as DeviceStorageImpl
        assertEquals(7000L, storage.storedSettings.services.single().history.single().timestampInMillis)

        // A failing step is named, in the error the SDK's initialisation ends with.
        sdk.edit().clear().putInt("storage_version", 3).putString("ccpa_timestamp_millis", "soon").commit()
        // At version 3, a CCPA timestamp that is not a number makes the 3 to 4 step fail. The
        // registry's result then holds that failure rather than a facade, so the wait here checks
        // for any result instead of calling awaitReady, and storage_version stays at 3.
        ConsentRegistry.initialize(options(), app)
        idleUntil("the SDK") { ConsentRegistry.instance.result != null }
        assertEquals("Cannot migrate stored data from 3 to 4", (ConsentRegistry.instance.result as Result<*>).exceptionOrNull()!!.message)
        assertEquals(3, sdk.getInt("storage_version", 0))
    }

    /**
     * Checks that the served settings and their translations were fetched and parsed: the
     * settings' q list, exactly the two service templates, the English legal basis text, and en as
     * the language in use.
     */
    @Test
    fun settingsAndTranslationsLoad() {
        val facade = start()
        val components = facade.application
        val settings = components.getTimerService().settingsState!!.settings
        assertEquals(listOf("en", "de"), settings.q)
        assertEquals(setOf("essential-consent", "appsflyer"), components.serviceConsentContext().services.map { it.templateId }.toSet())
        assertEquals("Consent", components.getTimerService().translationService.legalBasis!!.a.b)
        assertEquals("en", components.languageSettings.language)
    }

    /**
     * On fresh storage status.a is true and only the essential service is granted; after acceptAll
     * it is false. Writing the older settings_version 0.9.0 makes the next start report a as true
     * again, while appsflyer keeps the consent acceptAll stored.
     */
    @Test
    fun readyStatusSaysWhetherTheBannerMustShow() {
        val facade = start()
        val status = facade.getReadyStatus()
        assertTrue(status.a)
        assertEquals(mapOf("essential-consent" to true, "appsflyer" to false), status.b.statuses())
        facade.acceptAll()
        assertFalse(facade.getReadyStatus().a)

        // A returning user sees it again once the settings changed by a major version.
        app.getSharedPreferences("usercentrics", Context.MODE_PRIVATE).edit().putString("settings_version", "0.9.0").commit()
        val again = start().getReadyStatus()
        assertTrue(again.a)
        assertEquals(true, again.b.statuses()["appsflyer"])
    }

    /**
     * Runs every action in turn and compares both the returned list and what storage holds
     * afterwards, so a mismatch between the two is caught. saveDecisions shows that the last
     * decision for a service wins and that a denied essential service is still granted.
     */
    @Test
    fun consentActionsChangeTheStoredConsentsAndReturnThem() {
        val facade = start()
        val all = mapOf("essential-consent" to true, "appsflyer" to true)
        val essentialOnly = mapOf("essential-consent" to true, "appsflyer" to false)

        assertEquals(all, facade.acceptAll().statuses())
        assertEquals(all, stored(facade))

        assertEquals(essentialOnly, facade.denyAll().statuses())
        assertEquals(essentialOnly, stored(facade))

        // The last decision per service wins; an essential service stays granted.
        val decided = facade.saveDecisions(listOf(
            UserDecision("appsflyer", false), UserDecision("appsflyer", true), UserDecision("essential-consent", false)))
        assertEquals(all, decided.statuses())
        assertEquals(all, stored(facade))

        assertEquals(essentialOnly, facade.applyCcpaConsent(true).statuses())
        assertEquals(essentialOnly, stored(facade))
        assertEquals(all, facade.applyCcpaConsent(false).statuses())
        assertEquals(all, stored(facade))
        assertEquals(all, facade.getServices().statuses())
        // Each decision is sent to the consent service under the user's controller id.
        val controllerId = facade.application.serviceConsentContext().controllerId
        // Waits for at least six consents on the server: the five actions above plus the one saved
        // during start-up in ConsentFlowsTest. Every saved body must carry the controller id the
        // components hold.
        idleUntil("the consents sent") { server.savedConsents.size >= 6 }
        assertTrue(server.savedConsents.all { it.contains("\"controllerId\":\"$controllerId\"") })
    }

    /**
     * fr is not in the settings' language list, so the callback reports a failure without any
     * looper idling and the language stays en. de is accepted, but that change completes
     * asynchronously, which is why the test waits before checking that the German translation was
     * loaded.
     */
    @Test
    fun languageChangesOnlyToOneTheSettingsOffer() {
        val facade = start()
        val builder = ConsentBuilder(facade, facade.application.settingsId, facade.application.consentSession.variant)
        var failure: Any? = null
        var changed = false
        ConsentCallback(0, builder).invoke("fr", { _: Any? -> changed = true }, { e: Any? -> failure = e })
        assertTrue(failure != null)
        assertFalse(changed)
        assertEquals("en", facade.application.languageSettings.language)

        failure = null
        ConsentCallback(0, builder).invoke("de", { _: Any? -> changed = true }, { e: Any? -> failure = e })
        idleUntil("the language change") { changed || failure != null }
        assertNull(failure)
        assertEquals("de", facade.application.languageSettings.language)
        assertEquals("Einwilligung", facade.application.getTimerService().translationService.legalBasis!!.a.b)
    }
}
