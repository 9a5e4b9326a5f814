/*
 * Defines the kinds of button in the second layer, and pairs each switch on a card with the
 * mediator toggle state behind it, if it has one.
 */
package components

import mediator.ToggleState

/** The buttons of the second layer's footer and header. */
enum class ButtonType {
    AcceptAll,
    RejectAll,
    Save,
    ReadMore,
    Close
}

/**
 * A toggle on a card: value is the switch it shows (a card's main switch or one of its dependant
 * switches) and toggle the mediator's state behind it, null for a switch without state.
 */
class ToggleEntry(@JvmField val value: Any, @JvmField val toggle: ToggleState?)
