package app.screens

import app.R

/**
 * Picks the next screen from the install parameters. An error key shows the retry layout. A
 * visitor_id key loads the returned url in the configured WebView. Anything else puts the menu in
 * place of the policy screen.
 */
suspend fun PolicyFragment.loadPolicyCoroutine() {
    val params = viewModel.fetchInstallParams()
    if (params.has("error")) {
        showError()
    } else if (params.has("visitor_id")) {
        configureWebView(binding.webViewIn)
        binding.webViewIn.loadUrl(params["url"].toString(), mapOf(Pair("X-Requested-With", "app-view")))
    } else {
        parentFragmentManager
            .beginTransaction().replace(R.id.menu_activity_fragment, MenuFragment())
            .commit()
    }
}
