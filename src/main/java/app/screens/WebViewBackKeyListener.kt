package app.screens

import android.view.KeyEvent
import android.view.View
import android.webkit.WebView

/**
 * Consumes the Back key release to step back in the WebView's history while there is history.
 * Otherwise it returns false, so Back is handled as usual.
 */
class WebViewBackKeyListener(private val webView: WebView) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && webView.canGoBack()) {
            webView.goBack()
            true
        } else false
    }
}
