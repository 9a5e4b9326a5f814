package app.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.fragment.app.Fragment
import app.databinding.PolicyScreenBinding
import app.game.AttributionTracker
import ui.callback.ClickHandler

/**
 * Shows the policy screen. It first checks the network. With mode true it loads a fixed document
 * page; with mode false it asks the tracker for the privacy policy, which continues through
 * FragmentAction kinds 2 and 3. configureWebView prepares the WebView before any page is loaded,
 * and showError reveals a retry layout.
 */
class PolicyFragment : Fragment() {
    /**
     * Both lazy initializers come from FragmentAction, whose invoke returns Any, so each Lazy is
     * cast. Kind 0 yields the binding, and kind 1 yields the ViewUtils instance used as viewModel.
     */
    @Suppress("UNCHECKED_CAST")
    val binding: PolicyScreenBinding by (lazy(FragmentAction(this, 0)) as Lazy<PolicyScreenBinding>)

    @Suppress("UNCHECKED_CAST")
    val viewModel: AttributionTracker by (lazy(FragmentAction(this, 1)) as Lazy<AttributionTracker>)
    private var consent: Boolean? = null

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        loadPolicy()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // A missing argument leaves consent null, and loadPolicy then throws.
        consent = arguments?.getBoolean("mode")
        return binding.root
    }

    fun configureWebView(view: WebView) {
        view.settings.javaScriptCanOpenWindowsAutomatically = true
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.settings.useWideViewPort = true
        val userAgent = view.settings.userAgentString
        // Drop everything after the first closing parenthesis of the user agent
        view.settings.userAgentString = userAgent.indexOf(")").let {
            if (it != -1) {
                userAgent.substring(0, it + 1)
            } else {
                userAgent
            }
        }
        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            setAcceptThirdPartyCookies(view, true)
        }
        // The same WebView is passed twice: once as the view to reveal when a page finishes, and
        // once as the view to step back in.
        view.webViewClient = PolicyWebViewClient(this, view, view)
        view.webChromeClient = FileChooserClient()
        view.setOnKeyListener(WebViewBackKeyListener(view))
    }

    fun showError() {
        binding.errorLayout.visibility = View.VISIBLE
        binding.progressBar.visibility = View.GONE
        binding.retryButton.setOnClickListener(ClickHandler(7, this))
    }

    fun loadPolicy() {
        if (!viewModel.isNetworkAvailable()) {
            showError()
            return
        }
        when (consent) {
            false -> {
                viewModel.fetchPrivacyPolicy(FragmentAction(this, 2), FragmentAction(this, 3))
            }
            true -> {
                configureWebView(binding.webViewIn)
                binding.webViewIn.loadUrl("https://docs.host.example/")
            }
            else -> {
                throw IllegalArgumentException()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            // Flushing writes cookies to persistent storage while the fragment is paused; any
            // exception is ignored.
            CookieManager.getInstance().flush()
        } catch (e: Exception) {
        }
    }
}
