package consent.flow

import android.content.Context
import android.os.Looper
import com.usercentrics.sdk.UsercentricsOptions
import consent.adapter.ConsentFacade
import consent.adapter.G_2
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import network.RequestClient
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ConsentServer
import storage.DeviceStorageImpl
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ConsentFlowsTest {
    @get:Rule val tmp = TemporaryFolder()
    private var server: ConsentServer? = null
    private val locale = Locale.getDefault()

    @After fun tearDown() {
        server?.stop(); System.clearProperty(RequestClient.SERVER_SETTING); Locale.setDefault(locale)
    }

    private fun start(extra: String = "{}", country: String = "US"): ConsentFacade {
        val dir = tmp.newFolder()
        File("stubs/standin/consent").copyRecursively(dir)
        val f = File(dir, "settings/USERCENTRICS_SETTINGS_ID.json")
        f.writeText(JsonObject(Json.parseToJsonElement(f.readText()).jsonObject + Json.parseToJsonElement(extra).jsonObject).toString())
        server = ConsentServer(dir).start()
        System.setProperty(RequestClient.SERVER_SETTING, server!!.baseUrl)
        Locale.setDefault(Locale("en", country))
        G_2.b = false; G_2.a.b = null; G_2.a.a.clear()
        G_2.a(UsercentricsOptions("USERCENTRICS_SETTINGS_ID", "", "latest", 10000L, config.LogLevel.DEBUG, "", true), RuntimeEnvironment.getApplication())
        repeat(200) { shadowOf(Looper.getMainLooper()).idle(); if (G_2.a.b != null) return (G_2.a.b as Result<*>).getOrThrow() as ConsentFacade; Thread.sleep(25) }
        fail("SDK not ready"); throw IllegalStateException()
    }

    private fun flow(f: ConsentFacade) = f.application.consentSession
    private fun storage(f: ConsentFacade) = f.application.settingsProvider.value as DeviceStorageImpl

    @Test fun explore() {
        val f = start()
        Thread.sleep(500)
        println("EXPL gdpr variant=" + flow(f).variant + " show=" + flow(f).shouldShowCMP() + " saved=" + server!!.savedConsents)
        val t = start("""{"n":true,"t":{"P":[10,20],"W":true,"X":true,"Y":true,"E":"2.2","f0":true,"g0":[1,35],"h0":true}}""", "DE")
        Thread.sleep(500)
        println("EXPL tcf variant=" + flow(t).variant + " show=" + flow(t).shouldShowCMP() + " saved=" + server!!.savedConsents)
        val acm = t.application.additionalConsentModeService.value as acm.AdditionalConsentModeService
        println("EXPL acm " + acm.adTechProviders + " " + acm.acString)
        t.acceptAll(); Thread.sleep(500)
        println("EXPL tcf after accept show=" + flow(t).shouldShowCMP() + " saved=" + server!!.savedConsents + " tcf=" + storage(t).storageTcf)
        val c = start("""{"s":{"h":true,"i":"US","j":true,"k":30}}""", "US")
        Thread.sleep(500)
        println("EXPL ccpa variant=" + flow(c).variant + " show=" + flow(c).shouldShowCMP() + " saved=" + server!!.savedConsents)
    }
}
