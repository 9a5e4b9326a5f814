package web

// ClickHandler's name for the policy screen.
typealias WebViewFragment = app.screens.PolicyFragment
