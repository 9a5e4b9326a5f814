package cards

import links.LinkAction

/**
 * One entry of a card's details: a title with a text, a list of tags, or a link.
 */
class DetailEntry(
    @JvmField val title: String,
    @JvmField val text: String? = null,
    @JvmField val link: LinkAction? = null,
    @JvmField val tags: List<String> = emptyList()
)

/** The controller id block under a section, with the button that copies the id. */
class ControllerIdContent(
    @JvmField val prefixText: String,
    @JvmField val linkText: String,
    @JvmField val buttonText: String,
    @JvmField val onCopyControllerId: () -> Unit
)
