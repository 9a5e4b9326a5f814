// Stand-in for the consent SDK's class: the CCPA choice in the parts of the IAB US privacy string.
package com.usercentrics.ccpa

data class CCPAData(
    // Version, notice given, opted out, covered by the LSPA; null parts are unknown
    val a: Int,
    val b: Boolean?,
    val c: Boolean?,
    val d: Boolean?
) {
    /** The US privacy string: the version digit, then Y, N or - for each part, e.g. "1YNN". */
    fun a(): String = "$a" + letter(b) + letter(c) + letter(d)

    private fun letter(flag: Boolean?): Char = when (flag) {
        true -> 'Y'
        false -> 'N'
        null -> '-'
    }
}
