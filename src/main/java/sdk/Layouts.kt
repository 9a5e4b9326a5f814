/*
 * Defines the ConsentPosition shapes a banner can take, plus the flag object the layer view reads.
 */
package sdk

import layout.ConsentPosition

/**
 * Where a PopupLayout is placed: at the bottom or the centre.
 */
enum class ButtonPosition {
    BOTTOM,
    CENTER
}

/** Anchored at the bottom, full width, top corners rounded. */
object SheetLayout : ConsentPosition()

/** Covers the whole screen. */
object FullLayout : ConsentPosition()

/** A card at the bottom or centre; margins in dp, null for the default margin. */
class PopupLayout(
    @JvmField val position: ButtonPosition,
    @JvmField val horizontalMargin: Float? = null,
    @JvmField val verticalMargin: Float? = null
) : ConsentPosition()

/** Options the layer view reads: whether it is anchored at the bottom. */
class UiOptions(@JvmField val isBottomLayout: Boolean)
