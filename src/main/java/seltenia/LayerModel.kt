/*
 * Holds the complete first layer as one immutable value for the banner to render.
 */
package seltenia

import com.usercentrics.sdk.v2.settings.data.FirstLayerLayout

/**
 * The first layer: its layout, header, footer and card sections.
 */
data class LayerModel(
    val layout: FirstLayerLayout,
    val header: HeaderSettings,
    val footer: CmpSettings,
    val cardSections: List<SelteNiaCardUISection>
) {
    companion object {
        /**
         * Used when the settings name no layout.
         */
        @JvmField val defaultLayout = FirstLayerLayout.POPUP_CENTER
    }
}
