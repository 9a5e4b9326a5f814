package theme

/** The theme a text with links is styled with. */
typealias HtmlText = Theme
