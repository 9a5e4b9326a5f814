package models

/**
 * A link opened in the browser.
 */
data class UrlContent(val url: String)
