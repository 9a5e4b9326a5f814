/*
 * Sealed, so every implementing tab content is declared within this module and package.
 */
package seltenia

/**
 * The card sections a tab shows.
 */
sealed interface CardUISectionsHolder {
    val cardUISections: List<SelteNiaCardUISection>
}
