/*
 * Checks the screen models the SDK builds for its first and second layer under GDPR, CCPA and TCF
 * settings. layer decodes the stub settings file, applies the test's change, writes the result
 * into a temporary copy, serves that copy and starts the SDK. It then asks the ConsentSdkLoader
 * found through the components for the UI and waits for the resulting ViewData. The helpers
 * flatten the returned LayerResult into link pairs, rows of button types and card ids, so each
 * test compares plain lists.
 */
package consent.layer

import android.os.Looper
import app.ui.ConsentUiAdapter
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.v2.settings.data.CCPASettings
import com.usercentrics.sdk.v2.settings.data.TCF2Settings
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import consent.adapter.ConsentFacade
import core.ConsentRegistry
import kotlinx.serialization.json.Json
import model.ButtonType.ACCEPT_ALL
import model.ButtonType.DENY_ALL
import model.ButtonType.MANAGE_SETTINGS
import model.ButtonType.OK
import model.ButtonType.SAVE_SETTINGS
import model.LinkAction
import model.LinkModel
import network.RequestClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import seltenia.CmpSettings
import seltenia.LayerResult
import seltenia.LinkType.IMPRINT_LINK
import seltenia.LinkType.MORE_INFORMATION_LINK
import seltenia.LinkType.PRIVACY_POLICY_LINK
import seltenia.ServiceCardContent
import standin.ConsentServer
import viewdata.ViewData
import java.io.File
import java.nio.file.Files

/** The first and second layer LayerBuilderCoroutine builds for GDPR, CCPA and TCF settings. */
@RunWith(RobolectricTestRunner::class)
class LayerModelsTest {
    /**
     * ignoreUnknownKeys lets the stub file carry fields that UsercentricsSettings does not
     * declare; those fields are absent from the file once it is written back.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Returns the first non-null value. It idles the main looper up to 500 times with 20 ms
     * pauses, about 10 s of sleeping in all.
     */
    private fun <T : Any> await(what: () -> T?): T {
        repeat(500) { shadowOf(Looper.getMainLooper()).idle(); what()?.let { return it }; Thread.sleep(20) }
        throw AssertionError("timed out")
    }

    /**
     * Serves the stand-in's settings changed by [change] (the variant's fields), starts the SDK as the
     * app does and returns the layer its ConsentSdkLoader.loadUi builds.
     */
    private fun layer(change: (UsercentricsSettings) -> UsercentricsSettings): LayerResult {
        // A new temp directory on every call. The finally block stops the server and deletes the
        // directory even when the start or the UI load fails.
        val dir = Files.createTempDirectory("consent").toFile()
        File("stubs/standin/consent").copyRecursively(dir)
        val file = File(dir, "settings/USERCENTRICS_SETTINGS_ID.json")
        val served = json.decodeFromString(UsercentricsSettings.serializer(), file.readText())
        file.writeText(json.encodeToString(UsercentricsSettings.serializer(), change(served)))
        val server = ConsentServer(dir).start()
        System.setProperty(RequestClient.SERVER_SETTING, server.baseUrl)
        try {
            ConsentRegistry.initialize(UsercentricsOptions("USERCENTRICS_SETTINGS_ID", "", "latest", 10000L, config.LogLevel.DEBUG, "", true),
                RuntimeEnvironment.getApplication())
            // getOrThrow rethrows a failed initialisation inside the test.
            val facade = (await { ConsentRegistry.instance.result } as Result<Any?>).getOrThrow() as ConsentFacade
            var data: ViewData? = null
            (facade.application.finder.value as ConsentSdkLoader).loadUi { data = it as ViewData }
            return await { data }.layer
        } finally {
            server.stop()
            dir.deleteRecursively()
        }
    }

    /**
     * Pairs each header link's type with its action; a null action is how the assertions express a
     * plain link.
     */
    private fun links(l: LayerResult) = (l.layoutSettings.header.links as List<LinkModel>).map { it.type to it.action }
    /**
     * Keeps the row structure, so [[DENY_ALL, ACCEPT_ALL], [MANAGE_SETTINGS]] means two rows of
     * buttons.
     */
    private fun rows(f: CmpSettings) = f.buttons.map { r -> r.map { it.type } }
    /**
     * Flattens every section of the given second-layer tab in order, so ids compares card order
     * across sections.
     */
    private fun cards(l: LayerResult, tab: Int) = l.secondLayer.third[tab].content.cardUISections.flatMap { it.cards }
    private fun ids(l: LayerResult, tab: Int) = cards(l, tab).map { it.id }

    // Labels and URLs the served settings leave empty; the imprint URL stays empty so its link is dropped.
    private fun labelled(s: UsercentricsSettings) = s.copy(f = "https://p.example", e = "",
        a = s.a.copy(a = "Privacy", b = "We use cookies", D = "Privacy policy", C_3 = "Imprint", c = "More", d = "Save", k0 = "Accept", m0 = "Deny"),
        b = s.b.copy(a = "Categories", b = "Services"))

    /**
     * Tab 0 holds the category cards and tab 1 the service cards, with a controller ID section
     * last. Only the privacy policy link appears, since labelled leaves the imprint URL empty.
     */
    @Test
    fun gdprLayer() {
        val l = layer { labelled(it) }
        val header = l.layoutSettings.header
        assertEquals("Privacy" to "We use cookies", header.title to header.contentDescription)
        assertEquals(listOf(PRIVACY_POLICY_LINK to null), links(l))
        assertEquals(listOf(listOf(DENY_ALL, ACCEPT_ALL), listOf(MANAGE_SETTINGS)), rows(l.layoutSettings.footer))
        assertEquals(listOf(listOf(DENY_ALL, ACCEPT_ALL), listOf(SAVE_SETTINGS)), rows(l.secondLayer.second))
        assertEquals(listOf("Categories", "Services"), l.secondLayer.third.map { it.title })
        assertEquals(listOf("essential", "marketing"), ids(l, 0))
        // The settings list essential-consent first; ServiceComparator sorts by name.
        assertEquals(listOf("appsflyer", "essential-consent"), ids(l, 1))
        assertEquals("Controller ID", l.secondLayer.third[1].content.cardUISections.last().controllerID!!.label)
        // The service details sections of AppsFlyer
        val details = (cards(l, 1)[0].content as ServiceCardContent).details
        // The description section is expected to join the service's description and its retention
        // text with a newline. The service has processor and cookie sections but no vendor or URL
        // section.
        assertEquals("Measures where installs of the app come from.\n24 months",
            ConsentUiAdapter.toDescriptionSection(details, l.content)!!.description)
        assertEquals(listOf("Attribution"), ConsentUiAdapter.toProcessorSection(details, l.content)!!.items)
        assertNotNull(ConsentUiAdapter.toCookieGroupSection(details, l.content))
        assertNull(ConsentUiAdapter.toVendorSection(details, l.content))
        assertNull(ConsentUiAdapter.toUrlSection(details, l.content))
    }

    /**
     * With an imprint URL and CCPA settings present, both links appear. The first-layer footer
     * holds OK and manage rows plus an opt-out toggle labelled from the CCPA settings. The second
     * layer has its own title and only an OK row.
     */
    @Test
    fun ccpaLayer() {
        val l = layer {
            labelled(it).copy(e = "https://i.example", s = CCPASettings(a = "Do not sell", b = "OK", c = "CCPA title", d = "Second", f = "Manage",
                h = true, i = settings.CcpaRegion.ALL, n = "Long", o = true, p = "Short"))
        }
        val header = l.layoutSettings.header
        assertEquals(listOf("CCPA title", "Short", "Long"), listOf(header.title, header.subtitle, header.contentDescription))
        assertEquals(listOf(PRIVACY_POLICY_LINK to null, IMPRINT_LINK to null), links(l))
        assertEquals(listOf(listOf(OK), listOf(MANAGE_SETTINGS)), rows(l.layoutSettings.footer))
        assertEquals("Do not sell", l.layoutSettings.footer.optOutToggle!!.label)
        assertEquals("Second", l.secondLayer.first.title)
        assertEquals(listOf(listOf(OK)), rows(l.secondLayer.second))
        assertEquals(listOf("essential", "marketing"), ids(l, 0))
        assertEquals(listOf("appsflyer", "essential-consent"), ids(l, 1))
    }

    /**
     * TCF settings with vendors 10 and 20 and stack 1; noToggles is passed as y, and the two
     * tcfLayer runs compare the links and buttons that follow from it.
     */
    private fun tcf(noToggles: Boolean) = layer {
        labelled(it).let { s -> s.copy(a = s.a.copy(H = "Maximum storage duration", T = "day")) }.copy(n = true, t = TCF2Settings(a = "TCF title", c = "Purposes", d = "Vendors", e = "Features", f = "Vendor list",
            g_2 = "Categories", h = "Services", i = "Purposes section", q = "Accept", r = "Deny", s = "Save", t = "Manage", u = "Vendors",
            y = noToggles, Z = "We work with %VENDOR_COUNT% partners", a0 = "Choose.", P = listOf(10, 20), stackIds = listOf(1)))
    }

    @Test
    fun tcfLayer() {
        val l = tcf(false)
        val header = l.layoutSettings.header
        // %VENDOR_COUNT% becomes 2 for the two vendors, and the a0 text follows after a space.
        assertEquals("TCF title" to "We work with 2 partners Choose.", header.title to header.contentDescription)
        // With toggles: a manage link before the vendor list and a save button
        assertEquals(listOf(PRIVACY_POLICY_LINK to null, MORE_INFORMATION_LINK to LinkAction.MANAGE_SETTINGS,
            MORE_INFORMATION_LINK to LinkAction.VENDOR_LIST), links(l))
        assertEquals(listOf(listOf(DENY_ALL, ACCEPT_ALL), listOf(SAVE_SETTINGS)), rows(l.layoutSettings.footer))
        assertTrue(l.layoutSettings.cardSections.flatMap { it.cards }.any { it.id == "stack-1" })
        assertEquals(listOf("Purposes", "Vendors"), l.secondLayer.third.map { it.title })
        // Tab 0 lists the purposes and features before the two categories.
        assertEquals(listOf("purpose-1", "purpose-2", "special-purpose-1", "feature-1", "special-feature-1", "essential", "marketing"),
            ids(l, 0))
        // Each section title carries its card count, and vendor cards come before service cards.
        assertEquals(listOf("Vendor list (2)", "Services (2)"), l.secondLayer.third[1].content.cardUISections.map { it.title })
        assertEquals(listOf("vendor-10", "vendor-20", "appsflyer", "essential-consent"), ids(l, 1))
        // Joins the text of all the first vendor's detail links, so each expected phrase can be
        // found with contains. The storage phrase combines the H and T labels that tcf sets.
        val vendor = (cards(l, 1)[0].content as ServiceCardContent).details.links!!.joinToString { it.content.toString() }
        // Purposes, special purposes, features, data categories and storage information
        for (text in listOf("Store and/or access information", "Ensure security", "Match and combine", "IP addresses",
                "Maximum storage duration: 1 day"))
            assertTrue(text, vendor.contains(text))
        // Without toggles: no manage link, a manage button instead of save
        val plain = tcf(true)
        assertEquals(listOf(PRIVACY_POLICY_LINK to null, MORE_INFORMATION_LINK to LinkAction.VENDOR_LIST), links(plain))
        assertEquals(listOf(listOf(DENY_ALL, ACCEPT_ALL), listOf(MANAGE_SETTINGS)), rows(plain.layoutSettings.footer))
    }
}
