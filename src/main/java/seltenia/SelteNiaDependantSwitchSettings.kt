/*
 * Pairs an item id with that item's switch state for switches listed under a card.
 */
package seltenia

data class SelteNiaDependantSwitchSettings(
    val id: String,
    val switchSettings: SwitchSettings
)
