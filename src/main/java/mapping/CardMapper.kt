/*
 * Builds one ContentSectionItem per card, taking every switch state from ToggleMediator so that
 * cards showing the same switch share it. Because the mediator records dependant switches here,
 * every card must be mapped before mediator.onLayerRendered links them.
 */
package mapping

import app.consent.ui.ContentSectionItem
import cards.DetailEntry
import components.ToggleEntry
import mediator.ToggleMediator
import mediator.ToggleState
import seltenia.CategoryCardContent
import seltenia.SelteNiaCardUI

/**
 * Turns a category card into a row: its main switch, the names and descriptions of its services as
 * details, and one switch per service. A TCF card gets its consent and legitimate-interest switches.
 */
class CardMapper {
    fun createCard(card: SelteNiaCardUI, toggle: ToggleState?, mediator: ToggleMediator): ContentSectionItem {
        val details = (card.content as? CategoryCardContent)?.services.orEmpty().mapNotNull { content ->
            content.service?.let { DetailEntry(it.name, it.serviceDescription) }
        }
        // A service switch is labelled with the service's name.
        val names = (card.content as? CategoryCardContent)?.services.orEmpty().mapNotNull { it.service }.associate { it.id to it.name }
        // An empty dependantSwitchSettings list is still non-null, so the purpose switches are
        // then not used; with neither list the item gets null switches.
        val switches = card.dependantSwitchSettings?.map {
            // A switch with id "s1" and a service "s1" named "Maps" is labelled "Maps"; a switch
            // with no matching service keeps its own label.
            val labelled = it.copy(switchSettings = it.switchSettings.copy(label = names[it.id] ?: it.switchSettings.label))
            ToggleEntry(labelled, mediator.getDependantToggle(card.id, it))
        } ?: card.switchSettings?.map { ToggleEntry(it, mediator.getPurposeToggle(card.id, it)) }
        return ContentSectionItem(
            card.id,
            card.title,
            card.shortDescription,
            card.mainSwitchSettings?.let { ToggleEntry(it, toggle) },
            details,
            switches
        )
    }
}
