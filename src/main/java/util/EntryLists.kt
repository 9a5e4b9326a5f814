package util

/** The non-blank entries, trimmed, in their order. */
fun toEntryList(entries: List<String>): List<String> = entries.map { it.trim() }.filter { it.isNotEmpty() }
