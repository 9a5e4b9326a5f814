package links

/** A link shown in a card's details: its url and what a tap does. */
class LinkAction(@JvmField val url: String, @JvmField val action: () -> Unit)
