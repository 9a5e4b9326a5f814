/*
 * Holds one content section's id, titles, optional header descriptor, section list and optional
 * links.
 */
package app.consent.ui

import content.ContentDescriptor

class ContentSectionItem (
    val id: String,
    val title: String,
    val subtitle: String?,
    val header: ContentDescriptor?,
    val contentSections: List<*>,
    links: List<*>?
) : ContentItem() {
    val links: List<*>? = links
}
