package app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.RuntimeEnvironment
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.annotation.Config
import org.robolectric.shadows.util.DataSource
import com.sweerney.journeet.R
import standin.AppServer
import standin.ConsentServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class ViewsTmpBannerPng {
    private fun idle() = repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
    private fun png(view: View, name: String) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("/tmp/$name").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    private fun all(v: View, out: MutableList<View>) {
        out += v
        if (v is ViewGroup) for (i in 0 until v.childCount) all(v.getChildAt(i), out)
    }
    @Test
    fun start() {
        val appServer = AppServer().start()
        val consentServer = ConsentServer(File("stubs/standin/consent")).start()
        System.setProperty(RequestClient.SERVER_SETTING, consentServer.baseUrl)
        try {
            ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://com.sweerney.journeet/" + R.raw.music),
                ShadowMediaPlayer.MediaInfo(1000, 0)
            )
            val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
                ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
            Robolectric.buildActivity(DMainActivity::class.java).setup().get()
            idle()
            val dialog = ShadowDialog.getLatestDialog()
            println("VIEWSCHECK dialog=" + dialog + " showing=" + dialog?.isShowing)
            val decor = dialog!!.window!!.decorView
            png(decor, "views_first.png")
            var views = mutableListOf<View>(); all(decor, views)
            println("VIEWSCHECK first=" + views.filterIsInstance<TextView>().map { it.javaClass.simpleName + ":" + it.text })
            val more = views.filterIsInstance<com.usercentrics.sdk.ui.components.UCButton>().last()
            more.performClick(); idle()
            png(decor, "views_second.png")
            views = mutableListOf(); all(decor, views)
            println("VIEWSCHECK second=" + views.filterIsInstance<TextView>().map { it.javaClass.simpleName + ":" + it.text })
            // expand first card
            views.filterIsInstance<app.consent.ui.ConsentLayout>().firstOrNull()?.let { (it.getChildAt(0) as View).performClick() }
            idle(); png(decor, "views_second_expanded.png")
            val close = decor.findViewById<View>(R.id.ucSecondLayerCloseButton)
            println("VIEWSCHECK close=" + close)
            close!!.performClick(); idle()
            println("VIEWSCHECK after close showing=" + dialog.isShowing)
        } finally {
            appServer.stop()
            consentServer.stop()
        }
    }
}
