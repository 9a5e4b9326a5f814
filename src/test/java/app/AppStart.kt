/*
 * Starts AppServer and a ConsentServer over a local directory, then points RequestClient at the
 * ConsentServer. It launches DMainActivity under a 360 by 640 dp Robolectric config with native
 * graphics and lets the main looper run. It then saves the activity window and the latest dialog
 * as PNG files under target.
 */
package app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.sweerney.journeet.dscreens.DMainActivity
import network.RequestClient
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.RuntimeEnvironment
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.annotation.Config
import standin.AppServer
import standin.ConsentServer
import java.io.File

/** The README's start: runs DMainActivity against the stand-in servers and writes target/start.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class AppStart {
    @Test
    fun start() {
        val appServer = AppServer().start()
        val consentServer = ConsentServer(File("stubs/standin/consent")).start()
        System.setProperty(RequestClient.SERVER_SETTING, consentServer.baseUrl)
        // The finally block stops both servers even when a step fails.
        try {
            // Every MediaPlayer source reports a 600000 ms duration and no preparation delay.
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600000, 0) }
            val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
            // Gives the active network the internet capability, so connectivity checks see the
            // device online.
            shadowOf(connectivity).setNetworkCapabilities(
                connectivity.activeNetwork,
                ShadowNetworkCapabilities.newInstance().also {
                    shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                }
            )
            val activity = Robolectric.buildActivity(DMainActivity::class.java).setup().get()
            // Fifty rounds of draining the main looper, with 100 ms sleeps between them, give
            // background work about five seconds to post its results.
            repeat(50) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(100)
            }
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // The banner is its own dialog window over the activity: its first layer goes to start-banner.png.
            val banner = org.robolectric.shadows.ShadowDialog.getLatestDialog()!!.window!!.decorView
            val shot = Bitmap.createBitmap(banner.width, banner.height, Bitmap.Config.ARGB_8888)
            // The activity image is drawn first, clipped at the origin to the banner's size, and
            // the banner is painted over it.
            Canvas(shot).also { it.drawBitmap(bitmap, 0f, 0f, null) }.also { banner.draw(it) }
            File("target/start-banner.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } finally {
            appServer.stop()
            consentServer.stop()
        }
    }
}
