package seltenia

/**
 * The sections of the services (or vendors) tab; the last one carries the controller ID.
 */
class CardList(override val cardUISections: List<SelteNiaCardUISection>) : CardUISectionsHolder
