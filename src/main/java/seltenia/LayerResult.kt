package seltenia

import app.tasks.Customization

/**
 * Everything the banner shows: the customization and labels, the first layer (layoutSettings) and
 * the second layer as (header, footer, tabs).
 */
data class LayerResult(
    val customization: Customization,
    val content: LabelSet,
    val layoutSettings: LayerModel,
    val secondLayer: Triple<HeaderSettings, CmpSettings, List<LayerSection>>
)
