package buttons

import android.graphics.Typeface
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
)
