// Stand-in for the consent SDK's class: the second layer's footer, which passes button clicks to its view model.
package com.usercentrics.sdk.ui.secondLayer.component.footer

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import model.ButtonType

open class UCSecondLayerFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    // Set by whoever shows the footer; until then clicks reach nobody.
    var viewModel: UCSecondLayerFooterViewModel? = null

    init {
        orientation = VERTICAL
    }

    companion object {
        /** The footer's "more" click: handed to the view model as a MANAGE_SETTINGS button. */
        @JvmStatic
        fun m(footer: UCSecondLayerFooter) {
            footer.viewModel?.buttonClickHandler?.onClick(ButtonType.MANAGE_SETTINGS)
        }
    }
}

/** What the footer needs from the layer: where its button clicks go. */
class UCSecondLayerFooterViewModel(@JvmField val buttonClickHandler: UCButtonClickHandler)

fun interface UCButtonClickHandler {
    fun onClick(type: ButtonType)
}
