/*
 * Plain holders for the banner's resolved look, filled in by callers. Theme groups the colours,
 * fonts, optional toggle colours, button styles and corner radius, and ButtonStyle.from parses one
 * button's customization into these values.
 */
package theme

import android.graphics.Typeface
import app.consent.ui.ViewUtils
import settings.ButtonCustomization

/**
 * The banner's look, built once per layer from the settings' customization: colours, fonts, the
 * toggle colours (null when any of them is missing), the button styles and the corner radius in dp.
 */
class Theme(
    @JvmField val colors: ShapeStyle,
    @JvmField val fonts: FontConfig,
    @JvmField val toggles: seltenia.ButtonsConfig?,
    @JvmField val buttons: ButtonTheme,
    @JvmField val cornerRadius: Int
)

/**
 * The parsed colours; only primary is always present. overlay carries its opacity as alpha.
 */
class ShapeStyle(
    @JvmField val text: Int?,
    @JvmField val textSecondary: Int?,
    @JvmField val textTertiary: Int?,
    @JvmField val textDisabled: Int?,
    @JvmField val layerBackground: Int?,
    @JvmField val layerBackgroundSecondary: Int?,
    @JvmField val link: Int?,
    @JvmField val tab: Int?,
    @JvmField val overlay: Int?,
    @JvmField val primary: Int
) {
    /** A card's border and a popup's outline. */
    val strokeColor: Int
        get() = primary
    /**
     * border and strokeColor both return primary, so they never differ.
     */
    val border: Int
        get() = primary

    /** A card's or popup's fill; null keeps white. */
    val fillColor: Int?
        get() = layerBackground
    /**
     * background and fillColor both return layerBackground, so they are null together.
     */
    val background: Int?
        get() = layerBackground
}

/**
 * The regular and bold typefaces, plus the sizes they are used at.
 */
class FontConfig(
    @JvmField val font: Typeface,
    @JvmField val fontBold: Typeface,
    @JvmField val sizes: TextSizes
)

/** Text sizes in sp, from the largest (titles) to the smallest. */
class TextSizes(
    @JvmField val title: Float,
    @JvmField val body: Float,
    @JvmField val small: Float,
    @JvmField val tiny: Float
)

/** A button's colours and corner radius; null values keep the theme's defaults. */
class ButtonStyle(
    @JvmField val background: Int?,
    @JvmField val text: Int?,
    @JvmField val cornerRadius: Int?
) {
    companion object {
        /**
         * A null customization, or a null field within it, gives null for that value. Colour
         * strings go through ViewUtils.parseHexColor, and cornerRadius is copied unchanged.
         */
        @JvmStatic
        fun from(customization: ButtonCustomization?): ButtonStyle {
            return ButtonStyle(
                customization?.background?.let { ViewUtils.parseHexColor(it) },
                customization?.text?.let { ViewUtils.parseHexColor(it) },
                customization?.cornerRadius
            )
        }
    }
}

/**
 * One style per button kind; null values in a ButtonStyle fall back as ButtonStyle describes.
 */
class ButtonTheme(
    @JvmField val accept: ButtonStyle,
    @JvmField val deny: ButtonStyle,
    @JvmField val ok: ButtonStyle,
    @JvmField val manage: ButtonStyle,
    @JvmField val save: ButtonStyle
)
