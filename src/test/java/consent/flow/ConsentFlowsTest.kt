/*
 * Drives the SDK's decision flows by rewriting the served settings for each test. These flows
 * decide which variant applies, when the first layer must show, when everything is accepted
 * without a user action, and what is sent to the consent endpoint. start copies the stub tree into
 * a temporary folder, merges extra top-level JSON fields into the settings file, and serves that
 * copy with a new ConsentServer. It then sets the default locale's country, resets ConsentRegistry
 * and waits for a ConsentFacade. Tests then change stored data or in-memory settings and read show
 * again. Passing fresh = false keeps the shared preferences, so that start behaves like a
 * returning user's.
 */
package consent.flow

import acm.AdditionalConsentModeService
import android.content.Context
import android.os.Looper
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.services.deviceStorage.models.StorageVendor
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import com.usercentrics.sdk.v2.settings.data.CCPASettings
import com.usercentrics.sdk.v2.settings.data.TCF2Settings
import consent.ConsentsService
import consent.adapter.ConsentFacade
import core.ConsentRegistry
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import legacy.ServiceHolder
import models.CmpLayer.FIRST_LAYER
import models.CmpLayer.NONE
import models.Variant
import network.RequestClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import seltenia.ActionType
import service.SettingsState
import settings.CcpaRegion
import standin.ConsentServer
import storage.DeviceStorageImpl
import java.io.File
import java.util.Calendar
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/** The consent SDK's flows, from ConsentRegistry's initialisation against the stand-in consent server. */
@RunWith(RobolectricTestRunner::class)
class ConsentFlowsTest {
    /**
     * Each start takes a new subfolder, so files served by an earlier server in the same test are
     * never overwritten; the rule deletes them all after the test.
     */
    @get:Rule val tmp = TemporaryFolder()
    private var server: ConsentServer? = null
    /**
     * Captured when the test instance is built, so tearDown can restore the default locale that
     * start overrides.
     */
    private val locale = Locale.getDefault()
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000.
     */
    private val day = 86_400_000L
    /**
     * A member list without braces, so start can splice it into the settings object alongside
     * other fields, as in "m":true,"j":true,$tcf.
     */
    private val tcf = """"n":true,"t":{"P":[10,20],"W":true,"X":true,"Y":true,"E":"2.2","f0":true,"g0":[1,35]}"""

    /**
     * server is null when a test never called start, hence the safe call.
     */
    @After fun tearDown() {
        server?.stop(); System.clearProperty(RequestClient.SERVER_SETTING); Locale.setDefault(locale)
    }

    /** Starts the SDK as the app does, with [extra] merged into the served settings, in [country]. */
    private fun start(extra: String = "", country: String = "US", fresh: Boolean = true): ConsentFacade {
        val app = RuntimeEnvironment.getApplication()
        // With fresh set, both the SDK's preference file and the default preference file used for
        // migration are emptied, so no consent, timestamp or version from an earlier start carries
        // over.
        if (fresh) listOf("usercentrics", app.packageName + "_preferences")
            .forEach { app.getSharedPreferences(it, Context.MODE_PRIVATE).edit().clear().commit() }
        val dir = tmp.newFolder()
        File("stubs/standin/consent").copyRecursively(dir)
        val file = File(dir, "settings/USERCENTRICS_SETTINGS_ID.json")
        // The edit only ever touches the copy, never the checked-in stubs. Merging the two maps
        // with + lets keys from extra replace top-level keys of the same name, so "c":"2.0.0"
        // overrides the served value. A nested object such as "s" is replaced whole, not merged.
        file.writeText(JsonObject(json(file.readText()) + json("{$extra}")).toString())
        // A second start within one test replaces the running server, so saved consents are
        // counted per start.
        server?.stop()
        server = ConsentServer(dir).start()
        System.setProperty(RequestClient.SERVER_SETTING, server!!.baseUrl)
        // Only the country changes between calls; the tests switch it between DE and US to get the
        // EU and non-EU outcomes.
        Locale.setDefault(Locale("en", country))
        // Reset exactly as in ConsentCoreTest, so the wait below only succeeds on this start's
        // result.
        ConsentRegistry.initialized = false; ConsentRegistry.instance.result = null; ConsentRegistry.instance.callbacks.clear()
        ConsentRegistry.initialize(UsercentricsOptions("USERCENTRICS_SETTINGS_ID", "", "latest", 10000L, config.LogLevel.DEBUG, "", true), app)
        idleUntil { ConsentRegistry.instance.result != null }
        return (ConsentRegistry.instance.result as Result<*>).getOrThrow() as ConsentFacade
    }

    /**
     * Up to 200 rounds of idling the main looper and sleeping 25 ms, about 5 s of sleeping in all.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(200) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(25) }
        fail("timed out")
    }

    private fun json(text: String) = Json.parseToJsonElement(text).jsonObject
    /**
     * The !! turns a missing key into a failure instead of a null comparison.
     */
    private fun JsonObject.s(key: String) = this[key]!!.jsonPrimitive.content

    /** The consents the stand-in server received once there are [n]. */
    private fun saved(n: Int): List<JsonObject> {
        // Waits until at least n consents have arrived but returns every one received, so callers
        // choose with single or first.
        idleUntil { server!!.savedConsents.size >= n }
        return server!!.savedConsents.map { json(it) }
    }

    private fun JsonObject.statuses() =
        this["consents"]!!.jsonArray.associate { it.jsonObject.s("templateId") to it.jsonObject.s("status").toBoolean() }

    /**
     * Calls shouldShowCMP on every read, so stored data or settings changed between reads are
     * reflected.
     */
    private val ConsentFacade.show get() = application.consentSession.shouldShowCMP()
    private val ConsentFacade.storage get() = application.settingsProvider.value as DeviceStorageImpl
    private val ConsentFacade.acm get() = application.additionalConsentModeService.value as AdditionalConsentModeService
    private fun ConsentFacade.statuses() = getServices().associate { it.a to it.b }
    /**
     * Uses calendar arithmetic, so month lengths are respected. monthsAgo(13, 2) is two days short
     * of 13 months ago, and monthsAgo(13, -2) is two days beyond it.
     */
    private fun monthsAgo(months: Int, plusDays: Int) =
        Calendar.getInstance().apply { add(Calendar.MONTH, -months); add(Calendar.DAY_OF_MONTH, plusDays) }.timeInMillis

    /**
     * Replaces the cached SettingsState with a copy whose t is changed by change, keeping the
     * services. Only the in-memory settings change and the served file stays as it is. The !!
     * requires the settings to have been served with the tcf fragment.
     */
    private fun ConsentFacade.tcfSettings(change: TCF2Settings.() -> TCF2Settings) {
        val data = application.getTimerService()
        val state = data.settingsState!!
        data.settingsState = SettingsState(state.settings.copy(t = state.settings.t!!.change()), state.services)
    }

    /**
     * With "o":1 served, a cmp timestamp 20 days back still gives NONE and one 40 days back gives
     * FIRST_LAYER.
     */
    @Test fun gdprShowsOnFirstConsentAfterTheReshowMonthsAndOnVersionChangeOnlyInEu() {
        var f = start(""""o":1""")
        assertEquals(Variant.GDPR, f.application.consentSession.variant)
        assertEquals(FIRST_LAYER, f.show)
        assertTrue(f.getReadyStatus().a)
        f.acceptAll()
        assertEquals(NONE, f.show)
        // Reshow after 1 month: 20 days ago is not yet, 40 days ago is past it.
        f.storage.setCmpTimestampMillis(System.currentTimeMillis() - 20 * day)
        assertEquals(NONE, f.show)
        f.storage.setCmpTimestampMillis(System.currentTimeMillis() - 40 * day)
        assertEquals(FIRST_LAYER, f.show)
        // Moving the timestamp back to now keeps it from causing FIRST_LAYER in the later starts,
        // so those results depend only on the version and region values.
        f.storage.setCmpTimestampMillis(System.currentTimeMillis())
        // A minor version is not among the settings' update channels ("major"), a major one is.
        f = start(""""o":1,"c":"1.1.0"""", fresh = false)
        assertEquals(NONE, f.show)
        f = start(""""o":1,"c":"2.0.0"""", fresh = false)
        assertEquals(FIRST_LAYER, f.show)
        // Shown only to EU users: outside the EU nothing shows, whatever else holds.
        f = start(""""o":1,"c":"2.0.0","m":true""", "US", fresh = false)
        assertEquals(NONE, f.show)
        f = start(""""o":1,"c":"2.0.0","m":true""", "DE", fresh = false)
        assertEquals(FIRST_LAYER, f.show)
    }

    /**
     * With "k":30, a CCPA timestamp exactly 30 whole days back still gives NONE, and the decisive
     * boundary comes only at 31 days, when FIRST_LAYER returns.
     */
    @Test fun ccpaShowsOnFirstVisitAfterTheReshowDaysAndNotWhenNotOptedOut() {
        val f = start(""""s":{"h":true,"i":"US","j":true,"k":30}""")
        assertEquals(Variant.US_CCPA, f.application.consentSession.variant)
        assertEquals(FIRST_LAYER, f.show)
        f.applyCcpaConsent(true)
        assertEquals("1YY-", f.storage.iabStorage.getString("IABUSPrivacy_String", null))
        assertEquals(NONE, f.show)
        // Whole days since the decision: 30 is within k = 30, 31 is past it.
        val store = f.storage.store
        store.putString("ccpa_timestamp_millis", (System.currentTimeMillis() - 30 * day).toString())
        assertEquals(NONE, f.show)
        store.putString("ccpa_timestamp_millis", (System.currentTimeMillis() - 31 * day).toString())
        assertEquals(FIRST_LAYER, f.show)
        // A user who did not opt out is not asked again.
        f.applyCcpaConsent(false)
        store.putString("ccpa_timestamp_millis", (System.currentTimeMillis() - 31 * day).toString())
        assertEquals(NONE, f.show)
        // Without "show on first visit" a first visit shows nothing.
        assertEquals(NONE, start(""""s":{"h":true,"i":"US","k":30}""").show)
    }

    /**
     * Each check first breaks one condition in the stored TCF data, the resurface timestamp or the
     * ACM string and expects FIRST_LAYER. It then turns one TCF2Settings flag off through
     * tcfSettings and expects NONE. Each stored change starts from the value acceptAll stored, so
     * only one condition is broken at a time.
     */
    @Test fun tcfShowsOnVendorChangesMissingVendorsAfter13MonthsAndOnAtpChanges() {
        val f = start(tcf, "DE")
        assertEquals(Variant.TCF, f.application.consentSession.variant)
        assertEquals(FIRST_LAYER, f.show)
        f.acceptAll()
        assertEquals(NONE, f.show)
        val stored = f.storage.storageTcf
        // acceptAll stored entries for both selected vendors, 10 and 20.
        assertEquals(setOf(10, 20), stored.b.keys)
        // Vendor 10 now declares purpose 2 on top of the stored purpose 1.
        f.storage.storageTcf = stored.copy(b = stored.b + (10 to StorageVendor(b = listOf(1))))
        assertEquals(FIRST_LAYER, f.show)
        f.tcfSettings { copy(X = false) }
        assertEquals(NONE, f.show)
        // A selected vendor with nothing stored.
        f.storage.storageTcf = stored.copy(b = stored.b - 20)
        assertEquals(FIRST_LAYER, f.show)
        f.tcfSettings { copy(Y = false) }
        assertEquals(NONE, f.show)
        f.storage.storageTcf = stored
        // Resurface strictly after 13 months from the stored TC string.
        f.storage.setResurfaceTimestampMillis(monthsAgo(13, 2))
        assertEquals(NONE, f.show)
        f.storage.setResurfaceTimestampMillis(monthsAgo(13, -2))
        assertEquals(FIRST_LAYER, f.show)
        f.tcfSettings { copy(W = false) }
        assertEquals(NONE, f.show)
        // The ad technology providers disclosed in the stored string against the selected ones.
        assertEquals("2~~dv.1.35", f.acm.acString)
        f.acm.acString = "2~35~dv.1"
        assertEquals(NONE, f.show)
        // A consented id ending in 2 is read whole, not taken for the version "2~".
        f.tcfSettings { copy(g0 = listOf(1, 12)) }
        f.acm.acString = "2~12~dv.1"
        assertEquals(NONE, f.show)
        // After g0 becomes [1, 12], this string brings the layer back, and switching h0 off
        // removes it again.
        f.acm.acString = "2~1~dv."
        assertEquals(FIRST_LAYER, f.show)
        f.tcfSettings { copy(h0 = false) }
        assertEquals(NONE, f.show)
    }

    /**
     * In the US with "m":true served, start grants every service without any user action and
     * persists that. It stores no cmp timestamp and sends exactly one consent, with action
     * NON_EU_REGION and all services granted. In DE, a CCPA region of ALL gives the same action.
     */
    @Test fun acceptsAllImplicitlyOutsideTheEuAndOnAFirstCcpaVisit() {
        var f = start(""""m":true""", "US")
        val all = mapOf("essential-consent" to true, "appsflyer" to true)
        assertEquals(all, f.statuses())
        assertEquals(all, f.storage.storedSettings.services.associate { it.id to it.status })
        assertNull(f.storage.getCmpTimestampMillis())
        saved(1).single().let { assertEquals("NON_EU_REGION", it.s("action")); assertEquals(all, it.statuses()) }
        f = start(""""s":{"h":true,"i":"ALL"}""", "DE")
        assertEquals(all, f.statuses())
        assertEquals("NON_EU_REGION", saved(1).single().s("action"))
        // With interaction in all layers, TCF also accepts all purposes and all ad technology providers.
        f = start(""""m":true,"j":true,$tcf""", "US")
        assertEquals(all, f.statuses())
        assertEquals("2~1.35~dv.", f.acm.acString)
        assertTrue(f.storage.storageTcf.a.isNotBlank())
    }

    @Test fun savesConsentsWithTheTcStringOrTheUsPrivacyStringOrEmptyStrings() {
        var f = start()
        // A plain first start sends INITIAL_PAGE_LOAD with the three string fields empty, the
        // served settings id and the controller id that storage holds.
        saved(1).single().let {
            assertEquals("INITIAL_PAGE_LOAD", it.s("action"))
            assertEquals(listOf("", "", ""), listOf(it.s("consentString"), it.s("consentMeta"), it.s("acString")))
            assertEquals("USERCENTRICS_SETTINGS_ID", it.s("settingsId"))
            assertEquals(f.storage.storedSettings.controllerId, it.s("controllerId"))
        }
        f = start(tcf, "DE")
        // The TCF start sends two consents, hence waiting for two and picking the one whose
        // consentString is not empty. Its consents list is empty, and its consentMeta carries the
        // vendors as arrays.
        val withTc = saved(2).first { it.s("consentString").isNotEmpty() }
        assertEquals(f.storage.storageTcf.a, withTc.s("consentString"))
        assertEquals(0, withTc["consents"]!!.jsonArray.size)
        assertEquals("[[10,[],[1,2],[1]],[20,[2],[1],[]]]", json(withTc.s("consentMeta"))["vendors"].toString())
        f = start(""""s":{"h":true,"i":"US"}""")
        f.applyCcpaConsent(true)
        (f.application.dispatcher.value as ConsentsService).saveForCause(ActionType.TCF_STRING_CHANGE)
        val withUsp = saved(3).first { it.s("consentString").isNotEmpty() }
        assertEquals("1YY-", withUsp.s("consentString"))
        assertEquals("[]", json(withUsp.s("consentMeta"))["vendors"].toString())
    }

    @Test fun setupChoosesTheVariantFromRegionAndLocationAndSavesTheInitialConsents() {
        val f = start(""""s":{"h":true,"i":"US_CA_ONLY"}""", "US")
        val components = f.application
        // With region US_CA_ONLY and only the country known, the start settles on GDPR. The two
        // initial services are saved with INITIAL_PAGE_LOAD.
        assertEquals(Variant.GDPR, components.consentSession.variant)
        val initial = mapOf("essential-consent" to true, "appsflyer" to false)
        assertEquals(initial, f.storage.storedSettings.services.associate { it.id to it.status })
        saved(1).single().let { assertEquals("INITIAL_PAGE_LOAD", it.s("action")); assertEquals(initial, it.statuses()) }
        // CCPA configured but not in force: its timestamp and data are reset.
        assertEquals("0", f.storage.store.getString("ccpa_timestamp_millis", null))
        assertEquals("1---", f.storage.iabStorage.getString("IABUSPrivacy_String", null))
        val holder = components.settingsHolder.value as ServiceHolder
        // Rewrites the held settings and the location, then reruns ConsentSetupContinuation
        // directly with a continuation that does nothing, and reads back the variant it chose. The
        // variant is read straight after invoke, with no looper idling.
        fun variant(region: CcpaRegion?, country: String, state: String, tcf: Boolean = false): Variant? {
            holder.settings = holder.settings.copy(ccpa = region?.let { CCPASettings(h = true, i = it) }, isTcfEnabled = tcf)
            components.locationService.setLocation(UsercentricsLocation(country, state))
            val done = Continuation<Any?>(EmptyCoroutineContext) {}
            ConsentSetupContinuation(components.languageSettings, false, f.controllerId, done).invoke(null, done)
            return components.consentSession.variant
        }
        // US_CA_ONLY applies only with state ca in the US, US applies to any US state, and ALL
        // applies even in DE. Without CCPA, enabling TCF gives TCF; otherwise the result is GDPR,
        // even in the US.
        assertEquals(Variant.US_CCPA, variant(CcpaRegion.US_CA_ONLY, "US", "ca"))
        assertEquals(Variant.GDPR, variant(CcpaRegion.US_CA_ONLY, "US", "NY"))
        assertEquals(Variant.US_CCPA, variant(CcpaRegion.US, "US", "NY"))
        assertEquals(Variant.GDPR, variant(CcpaRegion.US, "DE", ""))
        assertEquals(Variant.US_CCPA, variant(CcpaRegion.ALL, "DE", ""))
        assertEquals(Variant.TCF, variant(null, "DE", "", tcf = true))
        assertEquals(Variant.GDPR, variant(null, "US", ""))
        // A later start whose settings make appsflyer essential and add a service keeps both.
        start(""""E":[{"a":"appsflyer","b":false,"e":"marketing"}]""")
        val later = start(""""E":[{"a":"essential-consent","b":true,"e":"essential"},{"a":"appsflyer","b":false,"e":"essential"}]""", fresh = false)
        assertEquals(mapOf("essential-consent" to true, "appsflyer" to true), later.storage.storedSettings.services.associate { it.id to it.status })
    }

    /**
     * Providers arrive in the selected order with their names. After the ACM string is written
     * under IABTCF_AddtlConsent and the SDK restarts with kept storage, d is true for 35 and false
     * for 1, and acString reads back the stored value.
     */
    @Test fun loadsTheSelectedAdditionalConsentModeProvidersMarkingTheConsentedOnes() {
        var f = start(tcf, "DE")
        assertEquals(listOf(1 to "Example Ad Tech", 35 to "Sample Exchange"), f.acm.adTechProviders.map { it.a to it.b })
        f.storage.iabStorage.putString("IABTCF_AddtlConsent", "2~35~dv.1")
        f = start(tcf, "DE", fresh = false)
        assertEquals(listOf(1 to false, 35 to true), f.acm.adTechProviders.map { it.a to it.d })
        assertEquals("2~35~dv.1", f.acm.acString)
    }
}
