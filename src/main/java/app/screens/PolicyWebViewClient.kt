package app.screens

import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.util.CoroutineUtils

/**
 * Switches the policy screen from its loading state to the WebView once a page finishes. When a
 * load error occurs and the network is gone, it shows the retry layout.
 */
class PolicyWebViewClient(private val fragment: PolicyFragment, private val  input: WebView, private val webViewRef: WebView) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        fragment.binding.progressBar.visibility = View.GONE
        fragment.binding.logo.visibility = View.GONE
        input.visibility = View.VISIBLE
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        CoroutineUtils.log(error?.errorCode.toString())
        if (!fragment.viewModel.isNetworkAvailable()) {
            fragment.showError()
        }
        // When a request for a market: link fails, the WebView steps back to the previous page.
        if (request?.url.toString().startsWith("market:")) {
            webViewRef.goBack()
        }
    }
}
