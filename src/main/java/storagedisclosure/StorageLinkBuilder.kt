/*
 * Turns one service's or vendor's storage facts into a titled section. The section holds optional
 * text lines for duration, cookie refresh and non-cookie storage, plus an optional entry for
 * detailed disclosures. build assembles both parts and returns null only when both are empty;
 * duration expresses seconds as a count of the largest unit that fits.
 */
package storagedisclosure

import models.Section
import seltenia.PredefinedStorage
import seltenia.StorageInfo

/**
 * Builds the storage information of a card's details, one line per known fact; null when nothing
 * is known. With [includeDisclosures], a disclosure URL or disclosed items add a button to the
 * detailed information.
 */
class StorageLinkBuilder(private val input: StorageInfoInput, private val includeDisclosures: Boolean) {

    fun build(): Section? {
        val labels = input.labels
        val lines = ArrayList<String>()
        // Duration and refresh lines appear only when cookies are in use. With usesCookies false
        // or null, a known maxAgeSeconds is not shown.
        if (input.usesCookies == true) {
            val maxAge = input.maxAgeSeconds
            if (maxAge != null) {
                lines.add(labels.maximumStorageDuration + ": " + duration(maxAge))
            }
            if (input.cookieRefresh == true) {
                lines.add(labels.cookieRefresh + ": " + labels.yes)
            }
        }
        val nonCookie = input.usesNonCookieAccess
        if (nonCookie != null) {
            // Any known answer is listed, so false shows as no; only null leaves the line out.
            lines.add(labels.nonCookieStorage + ": " + if (nonCookie) labels.yes else labels.no)
        }
        val url = input.disclosureUrl
        val disclosures = input.disclosures
        // Disclosures count only as a non-empty List; any other type, or null, adds nothing. A
        // blank URL does not count either.
        val hasDetails = !url.isNullOrBlank() || (disclosures is List<*> && disclosures.isNotEmpty())
        val storageInfo = if (includeDisclosures && hasDetails) {
            StorageInfo(labels.detailedStorageInformation, url, disclosures)
        } else {
            null
        }
        // For example, usesCookies null, usesNonCookieAccess null and no details give null, so no
        // section is produced.
        if (lines.isEmpty() && storageInfo == null) {
            return null
        }
        // The lines are joined with newlines into a single text block.
        return Section(labels.storageInformation, PredefinedStorage(lines.joinToString("\n"), storageInfo))
    }

    /**
     * The largest whole unit: 90 seconds is "1 minute", 0 is "session".
     */
    private fun duration(seconds: Long): String {
        val labels = input.labels
        // Zero or negative ages read as session.
        if (seconds <= 0L) {
            return labels.session
        }
        // A year is 365 days and a month 30 days. Units are tried largest first and the count is
        // truncated, so 3456000 seconds (40 days) gives 1 month and 7200 gives 2 hours.
        val units = listOf(
            Triple(31536000L, labels.year, labels.years),
            Triple(2592000L, labels.month, labels.months),
            Triple(86400L, labels.day, labels.days),
            Triple(3600L, labels.hour, labels.hours),
            Triple(60L, labels.minute, labels.minutes),
            Triple(1L, labels.second, labels.seconds)
        )
        // A count of exactly 1 takes the singular label.
        for ((size, one, many) in units) {
            val count = seconds / size
            if (count > 0) {
                return count.toString() + " " + if (count == 1L) one else many
            }
        }
        return labels.session
    }
}
