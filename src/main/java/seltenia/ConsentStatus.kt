package seltenia

/**
 * A service's consent history as shown on its card, newest last.
 */
data class ConsentStatus(
    val entries: List<CookieEntry>,
    val status: Boolean
)
