/*
 * Shares ToggleState objects between the cards of one layer. Each getter creates a state on the
 * first request, from that request's settings, and returns the same object afterwards; the
 * dependant getter also records the state under its category card. Once every card is mapped,
 * onLayerRendered adds listeners that tie those lists to the category's main switch, and
 * userDecisions reads every state's checked value.
 */
package mediator

import com.usercentrics.sdk.UserDecision
import seltenia.SelteNiaCardUI
import seltenia.SelteNiaDependantSwitchSettings
import seltenia.SwitchSettings

/** The on/off state of one switch; listeners run on every change. */
class ToggleState(@JvmField val disabled: Boolean, checked: Boolean) {
    @JvmField val listeners = ArrayList<(Boolean) -> Unit>()

    var checked: Boolean = checked
        set(value) {
            // Returning on an unchanged value is what stops main and dependant listeners from
            // calling each other forever: turning a main switch on sets its children on, whose
            // listeners set main to true again, which stops here.
            if (field == value) return
            field = value
            // Iterates over a copy, so a listener may add listeners without breaking the loop.
            listeners.toList().forEach { it(value) }
        }
}

/**
 * Holds the state of every switch of a layer, keyed by card id, so a service shown both in its
 * category card and in the services tab has one state. A card's main switch moves its dependant
 * switches, and a dependant switch turns the main one on when any dependant is on.
 */
class ToggleMediator {
    private val states = LinkedHashMap<String, ToggleState>()
    private val purposes = LinkedHashMap<String, ToggleState>()
    private val dependants = LinkedHashMap<String, MutableList<ToggleState>>()

    fun getServiceToggle(card: SelteNiaCardUI): ToggleState? {
        val settings = card.mainSwitchSettings ?: return null
        return states.getOrPut(card.id) { ToggleState(settings.disabled, settings.currentValue) }
    }

    /** A purpose's consent or legitimate interest switch on a card: a state of its own. */
    fun getPurposeToggle(cardId: String, switch: SwitchSettings): ToggleState =
        purposes.getOrPut(cardId + "/" + switch.id) { ToggleState(switch.disabled, switch.currentValue) }

    /** A service switch on a category card: the service card's state, moved by the category. */
    fun getDependantToggle(cardId: String, switch: SelteNiaDependantSwitchSettings): ToggleState {
        val settings = switch.switchSettings
        val state = states.getOrPut(switch.id) { ToggleState(settings.disabled, settings.currentValue) }
        dependants.getOrPut(cardId) { ArrayList() }.add(state)
        return state
    }

    /** Links each main switch with its dependants once all cards have asked for their states. */
    fun onLayerRendered() {
        for ((cardId, children) in dependants) {
            // A category whose id has no entry in states is skipped, leaving its dependants
            // unlinked.
            val main = states[cardId] ?: continue
            main.listeners.add { checked -> children.filter { !it.disabled }.forEach { it.checked = checked } }
            children.forEach { child -> child.listeners.add { main.checked = children.any { it.checked } } }
        }
    }

    /** One decision per card switch, with the card id as the template id, then one per purpose switch as "cardId/switchId". */
    fun userDecisions(): List<UserDecision> = (states + purposes).map { (id, state) -> UserDecision(id, state.checked) }
}
