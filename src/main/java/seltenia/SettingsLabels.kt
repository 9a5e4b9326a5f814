package seltenia

/**
 * Labels of the storage information shown for services and vendors, taken from the settings'
 * labels and the translations.
 */
data class SettingsLabels(
    val cookieStorage: String,
    val nonCookieStorage: String,
    val maximumStorageDuration: String,
    val cookieRefresh: String,
    val yes: String,
    val no: String,
    val seconds: String,
    val minutes: String,
    val hours: String,
    val days: String,
    val months: String,
    val years: String,
    val second: String,
    val minute: String,
    val hour: String,
    val day: String,
    val month: String,
    val year: String,
    val storageInformation: String,
    val storageDisclosureUrl: String,
    val detailedStorageInformation: String,
    val identifier: String,
    val domain: String,
    val type: String,
    val purposes: String,
    val duration: String,
    val session: String,
    val anyDomain: String,
    val multipleDomains: String,
    val legitimateInterest: String,
    val consent: String,
    val purposesTitle: String
)
