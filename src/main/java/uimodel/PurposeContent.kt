package uimodel

import formatting.MessageFormatter
import seltenia.DisclosureDetails

/**
 * An expanded purpose card on the second layer: its description and how many vendors use it.
 */
data class PurposeContent(
    val description: DisclosureDetails,
    val vendorCount: VendorCountInfo
) : MessageFormatter
