/*
 * Gives the second layer's sections and the builder's card models the property names that the item
 * list and layer controller read them by. Every alias is a plain getter over an existing field, so
 * reading it neither copies nor changes the section or card.
 */
package consent.ui

import app.consent.ui.ContentItem
import cards.ControllerIdContent
import seltenia.CardUISectionsHolder
import seltenia.SelteNiaCardUI
import seltenia.SelteNiaCardUISection
import seltenia.SelteNiaControllerIDSettings
import seltenia.SwitchSettings

/** A section of a tab: its heading, its cards, and the controller id block under them. */
class ContentSection(
    @JvmField val heading: String?,
    @JvmField val content: List<ContentItem>,
    @JvmField val extraContentToAppendAtBottom: ControllerIdContent?
) {
    // The names the item list reads a section under.
    val title: String?
        get() = heading
    val items: List<ContentItem>
        get() = content
    val observer: ControllerIdContent?
        get() = extraContentToAppendAtBottom
}

/**
 * The same class under a second name, not a subtype.
 */
typealias ConsentSection = ContentSection

// The names the layer controller reads the builder's tabs, sections and cards under.
internal val CardUISectionsHolder.sections: List<SelteNiaCardUISection>
    get() = cardUISections
internal val SelteNiaCardUISection.heading: String?
    get() = title
/**
 * Returns the section's own cards list, so the layer controller sees the same list the builder
 * made.
 */
internal val SelteNiaCardUISection.services: List<SelteNiaCardUI>
    get() = cards
internal val SelteNiaCardUISection.controllerIdInfo: SelteNiaControllerIDSettings?
    get() = controllerID
internal val SelteNiaCardUI.name: String
    get() = title
/**
 * Null when the card has no short description.
 */
internal val SelteNiaCardUI.description: String?
    get() = shortDescription
internal val SelteNiaCardUI.mainSwitch: SwitchSettings?
    get() = mainSwitchSettings
/**
 * Null when the card has no switch settings; this is separate from the card's main switch.
 */
internal val SelteNiaCardUI.switches: List<SwitchSettings>?
    get() = switchSettings

/** A tab of the second layer. */
class TabContent(@JvmField val navigationHeading: String, @JvmField val sections: List<ContentSection>)
