package storagedisclosure

import seltenia.SettingsLabels

/**
 * What a service or vendor tells about storing data on the device; any of it may be missing.
 * disclosures is the detailed list of stored items, given for services only.
 */
data class StorageInfoInput(
    val maxAgeSeconds: Long?,
    val usesNonCookieAccess: Boolean?,
    val disclosureUrl: String?,
    val disclosures: Any?,
    val usesCookies: Boolean?,
    val cookieRefresh: Boolean?,
    val labels: SettingsLabels
)
