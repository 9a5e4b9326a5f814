package seltenia

/**
 * A second-layer tab: its title and its card sections.
 */
data class LayerSection(
    val title: String,
    val content: CardUISectionsHolder
)
