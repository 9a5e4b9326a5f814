package consent.layer

import android.os.Looper
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import consent.adapter.ConsentFacade
import consent.adapter.G_2
import kotlinx.serialization.json.Json
import network.RequestClient
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import seltenia.LayerResult
import standin.ConsentServer
import viewdata.ViewData
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class LayerModelsTest {
    private val json = Json { ignoreUnknownKeys = true }

    private fun <T> await(what: () -> T?): T {
        Thread.setDefaultUncaughtExceptionHandler { t, e -> println("UNCAUGHT " + t + " " + e); e.printStackTrace(System.out) }
        repeat(1000) { if (it % 50 == 0) println("STATE b=" + G_2.a.b + " waiting=" + G_2.a.a.size + " c=" + G_2.c + " timer=" + ((G_2.c?.scope?.value as? app.lifecycle.LifecycleTimer)?.timer))
            shadowOf(Looper.getMainLooper()).idle(); what()?.let { return it }; Thread.sleep(20) }
        Thread.getAllStackTraces().forEach { (t, st) -> println("THREAD " + t.name + "\n  " + st.joinToString("\n  ")) }
        throw AssertionError("timed out")
    }

    /** Serves the stand-in's settings, changed by [change], starts the SDK and builds its layer through loadUi. */
    private fun layer(change: (UsercentricsSettings) -> UsercentricsSettings): LayerResult {
        val dir = Files.createTempDirectory("consent").toFile()
        File("stubs/standin/consent").copyRecursively(dir)
        val file = File(dir, "settings/USERCENTRICS_SETTINGS_ID.json")
        val settings = change(json.decodeFromString(UsercentricsSettings.serializer(), file.readText()))
        file.writeText(json.encodeToString(UsercentricsSettings.serializer(), settings))
        val server = ConsentServer(dir).start()
        System.setProperty(RequestClient.SERVER_SETTING, server.baseUrl)
        try {
            G_2.a(UsercentricsOptions("USERCENTRICS_SETTINGS_ID", "", "latest", 10000L, config.LogLevel.DEBUG, "", true),
                RuntimeEnvironment.getApplication())
            val facade = await { G_2.a.b as Result<*>? }.getOrThrow() as ConsentFacade
            var data: ViewData? = null
            (facade.application.finder.value as ConsentSdkLoader).loadUi { data = it as ViewData }
            return await { data }.layer
        } finally {
            server.stop()
            dir.deleteRecursively()
        }
    }

    @Test
    fun gdpr() {
        val l = layer { it }
        println("DUMP " + l)
        println("DUMP first " + l.layoutSettings)
        println("DUMP second " + l.secondLayer)
    }
}
