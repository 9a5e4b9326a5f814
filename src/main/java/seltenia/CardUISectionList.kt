package seltenia

/**
 * Wraps the section list so it can be passed on as a CardUISectionsHolder.
 */
internal class CardUISectionList(val cardUISections: List<SelteNiaCardUISection>) : CardUISectionsHolder
