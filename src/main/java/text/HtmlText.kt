package text

/** A text with HTML links (<a href="...">). */
class HtmlText(@JvmField val html: String)
