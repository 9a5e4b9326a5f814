/*
 * Wraps a list of card sections so it can serve as a CardUISectionsHolder.
 */
package seltenia

internal class CardUISectionList(override val cardUISections: List<SelteNiaCardUISection>) : CardUISectionsHolder
