package seltenia

import formatting.MessageFormatter

/**
 * An expanded purpose or feature card: a title, the description and its illustrations.
 */
data class DisclosureDetails(
    val title: String,
    val description: String,
    val illustrations: List<String>
) : MessageFormatter
