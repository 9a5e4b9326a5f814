package app.consent.ui

/** A row of a tab's list: a section title or a card. */
abstract class ContentItem

/** A section title shown above its cards. */
class TextItem(@JvmField val title: String) : ContentItem()
