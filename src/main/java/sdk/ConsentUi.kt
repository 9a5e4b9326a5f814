/*
 * Builds the container and the dialog eagerly in the constructor, while the orientation and
 * UiOptions wait for their first read.
 */
package sdk

import android.content.Context
import android.content.res.Configuration
import app.activity.ConsentHandler
import banner.ConsentContainer
import banner.ConsentDialog
import banner.DismissAnimation
import seltenia.MutableConsentHolder
import theme.Theme

/**
 * The banner UI of one banner request: its theme, the container the layer is drawn into and the
 * dialog (parentHolder) that shows that container.
 */
class ConsentUi(
    context: Context,
    @JvmField val theme: Theme,
    isBottomLayout: Boolean,
    @JvmField val handler: ConsentHandler,
    @JvmField var uiHolder: MutableConsentHolder
) {
    /**
     * Read once, on first access, so a later rotation does not update it.
     */
    @JvmField val isLandscape = lazy { context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE }

    /**
     * Built once, on first read, from the constructor's isBottomLayout.
     */
    @JvmField val options = lazy { UiOptions(isBottomLayout) }

    @JvmField val container: ConsentContainer? = ConsentContainer(context, theme)

    // A sheet slides down out of view before its dialog goes.
    @JvmField val parentHolder: ConsentDialog? = ConsentDialog(context, container!!).also {
        // Only bottom layouts get a DismissAnimation, attached to the container's contentView.
        if (isBottomLayout) it.dismissAnimation = DismissAnimation(container.contentView, true)
    }
}
