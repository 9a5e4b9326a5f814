package consent.ui

import app.consent.ui.ContentItem
import cards.ControllerIdContent

/** A section of a tab: its heading, its cards, and the controller id block under them. */
class ContentSection(
    @JvmField val heading: String?,
    @JvmField val content: List<ContentItem>,
    @JvmField val extraContentToAppendAtBottom: ControllerIdContent?
)

/** A tab of the second layer. */
class TabContent(@JvmField val navigationHeading: String, @JvmField val sections: List<ContentSection>)
