/*
 * A header link description, with a factory for URL links and a check for showing it.
 */
package model

import seltenia.LinkType

/**
 * A header link: it opens url, or runs action when it has none.
 */
data class LinkModel(
    val label: String,
    val url: String?,
    val action: LinkAction?,
    val type: LinkType
) {
    /**
     * A link without a label, or with neither a URL nor an action, is not shown.
     */
    fun isEmpty(): Boolean = label.isBlank() || (url.isNullOrBlank() && action == null)

    companion object {
        // create always sets action to null, so such a link is empty whenever url is null or
        // blank.
        @JvmStatic
        fun create(label: String, url: String?, type: LinkType): LinkModel = LinkModel(label, url, null, type)
    }
}
