package app.screens

import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.activity.ConsentHandler

/**
 * Lets a page in the policy WebView pick one image through the system chooser and hands the pick
 * back through ConsentHandler.
 */
class FileChooserClient : WebChromeClient() {
    override fun onShowFileChooser(
        webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?
    ): Boolean {
        // Returning false tells WebView that no chooser was opened, because there is no callback
        // to report a result to.
        return if (filePathCallback == null) {
            false
        } else {
            // The callback is kept in shared ConsentHandler state so the result side of
            // activityResultLauncher can reach it; a second request before a result arrives
            // replaces the stored callback.
            ConsentHandler.fileCallback = filePathCallback
            val intent = Intent("android.intent.action.GET_CONTENT").apply {
                type = "image/*"
                addCategory("android.intent.category.OPENABLE")
            }
            val chooser = Intent.createChooser(intent, "Image")
            ConsentHandler.activityResultLauncher.launch(chooser)
            true
        }
    }
}
