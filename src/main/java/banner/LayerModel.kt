package banner

import app.activity.ConsentHandler
import buttonlabels.ButtonLabels
import core.ValueHolder
import layout.ConsentPosition
import seltenia.SelteNiaHeader
import sdk.UiOptions
import theme.Theme

/**
 * What the layer view needs: where it sits, the first layer, the facade holder (first is the
 * facade, third the settings id), the button texts, the theme, the dialog it is shown in and the
 * accessibility labels.
 */
class LayerModel(
    @JvmField val position: ConsentPosition,
    @JvmField val firstLayer: seltenia.LayerModel,
    @JvmField val sdkHolder: ValueHolder,
    @JvmField val buttonLabels: ButtonLabels,
    @JvmField val theme: Theme,
    @JvmField val options: UiOptions,
    @JvmField val handler: ConsentHandler,
    @JvmField val dialog: ConsentDialog,
    @JvmField val isLandscape: Boolean,
    @JvmField val ariaLabels: SelteNiaHeader
)
