package app.consent.ui

/**
 * The consent history section of a service's details, newest decision first.
 */
class CookieGroup(
    val title: String,
    val records: List<ConsentRecord>,
    val decisionLabel: String,
    val dateLabel: String
)
