package buttons

import android.content.Context
import android.graphics.Typeface
import com.usercentrics.sdk.ui.components.UCButton
import model.ButtonType

/** A footer button as drawn: its label, colours, corner radius, text size, type and typeface. */
class ConsentTypeHolder(
    @JvmField val label: String,
    @JvmField val backgroundColor: Int?,
    @JvmField val cornerRadius: Int?,
    @JvmField val textColor: Int?,
    @JvmField val textSize: Float,
    @JvmField val type: ButtonType,
    @JvmField val typeface: Typeface,
) {
    /** The button drawn from these settings; missing colours and radius are the theme's. */
    fun button(context: Context, theme: theme.Theme): UCButton {
        val button = UCButton(context)
        button.text = label
        button.isAllCaps = false
        val background = android.graphics.drawable.GradientDrawable()
        background.cornerRadius = app.consent.ui.ViewUtils.dpToPx(cornerRadius ?: theme.cornerRadius, context)
        background.setColor(backgroundColor ?: theme.colors.primary)
        button.background = background
        button.setTextColor(textColor ?: android.graphics.Color.WHITE)
        button.typeface = typeface
        button.textSize = textSize
        return button
    }
}
