package models

/**
 * A titled part of a card's details; content is a TextContent, a UrlContent or a PredefinedStorage.
 */
data class Section(
    val title: String,
    val content: Any
)
