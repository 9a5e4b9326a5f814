package ui.overlay

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.LinearLayoutCompat

/** A linear layout the banner's rows and links are laid out in. */
open class ContainerLayout(context: Context, attrs: AttributeSet?) : LinearLayoutCompat(context, attrs)

/** Layout params of a ContainerLayout child. */
class MatchWidthLayoutParams(width: Int, height: Int) : LinearLayoutCompat.LayoutParams(width, height)
