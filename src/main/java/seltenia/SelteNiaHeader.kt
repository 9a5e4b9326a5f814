/*
 * Supplies header data through HeaderSettings and hosts helpers that build tints and drawables for
 * switches and sliders. The six untyped fields are used in three ways. The no-argument constructor
 * fills them with integer id tables for getIconTint. The six-string constructor fills them with
 * style strings, which the named getters read back. The last constructor fills them with real
 * header values, which the overridden properties read. Each reader casts to the type its
 * constructor stored, so an instance answers only the readers that match how it was built.
 */
package seltenia

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.core.graphics.ColorUtils
import branding.LogoPosition
import java.io.Serializable
import androidx.appcompat.widget.ResourceManagerInternal
import androidx.appcompat.widget.ThemeUtils
import ui.overlay.StateSets

/**
 * Header of the predefined UI. The same fields are also used for six style strings
 * and, with the no-argument constructor, for the drawable id tables read by [getIconTint].
 */
class SelteNiaHeader : HeaderSettings {
    /**
     * Depending on the constructor, each field holds an IntArray, a String or a header value,
     * hence the broad Serializable or Any types. headerLinks and headerExtras use Any because they
     * may hold a List or a HeaderExtras.
     */
    val headerTitle: Serializable
    val headerContentDescription: Serializable
    val headerLogoUrl: Serializable?
    val headerLinks: Any
    val headerLogoPosition: Serializable
    val headerExtras: Any?

    constructor() {
        headerTitle = intArrayOf(2131165300, 2131165298, 2131165224)
        headerContentDescription = intArrayOf(2131165248, 2131165283, 2131165255, 2131165250, 2131165251, 2131165254, 2131165253)
        headerLogoUrl = intArrayOf(2131165297, 2131165299, 2131165241, 2131165293, 2131165294, 2131165295, 2131165296)
        headerLinks = intArrayOf(2131165273, 2131165239, 2131165272)
        headerLogoPosition = intArrayOf(2131165291, 2131165301)
        headerExtras = intArrayOf(2131165227, 2131165233, 2131165228, 2131165234)
    }

    /**
     * Stores the six style strings in field order for the named getters. The HeaderSettings
     * overrides expect the last constructor's types instead.
     */
    constructor(
        activeBackground: String,
        inactiveBackground: String,
        disabledBackground: String,
        activeIcon: String,
        inactiveIcon: String,
        disabledIcon: String
    ) {
        headerTitle = activeBackground
        headerContentDescription = inactiveBackground
        headerLogoUrl = disabledBackground
        headerLinks = activeIcon
        headerLogoPosition = inactiveIcon
        headerExtras = disabledIcon
    }

    /**
     * This is the constructor whose values match the casts in the HeaderSettings overrides. Both
     * logoUrl and extras may be null.
     */
    constructor(
        title: String,
        contentDescription: String,
        links: List<*>,
        logoPosition: LogoPosition,
        logoUrl: String?,
        extras: HeaderExtras?
    ) {
        headerTitle = title
        headerContentDescription = contentDescription
        headerLinks = links
        headerLogoPosition = logoPosition
        headerLogoUrl = logoUrl
        headerExtras = extras
    }

    /** The style constructor's toggle colours, by name. */
    val activeBackground: Serializable
        get() = headerTitle
    val inactiveBackground: Serializable
        get() = headerContentDescription
    val disabledBackground: Serializable?
        get() = headerLogoUrl
    val activeIcon: Any
        get() = headerLinks
    val inactiveIcon: Serializable
        get() = headerLogoPosition
    val disabledIcon: Any?
        get() = headerExtras

    /**
     * Neither a subtitle nor a close-button preference is ever stored, so both always read null.
     */
    override val subtitle: String?
        get() = null

    override val extras: HeaderExtras?
        get() = headerExtras as HeaderExtras?

    override val logoPosition: LogoPosition
        get() = headerLogoPosition as LogoPosition

    override val showCloseButton: Boolean?
        get() = null

    override val logoUrl: String?
        get() = headerLogoUrl as String?

    override val links: List<*>
        get() = headerLinks as List<*>

    override val contentDescription: String
        get() = headerContentDescription as String

    override val title: String
        get() = headerTitle as String

    // Uses the drawable id tables set by the no-argument constructor.
    fun getIconTint(context: Context, res: Int): ColorStateList? {
        // Branches are tested top to bottom and the first match wins, so an id is checked against
        // the single ids before the tables, and an id matching no branch yields null. Reaching a
        // table branch needs the IntArray values stored by the no-argument constructor.
        return when {
            res == 2131165244 -> AppCompatResources.getColorStateList(context, 2131034133)
            res == 2131165290 -> AppCompatResources.getColorStateList(context, 2131034136)
            res == 2131165289 -> {
                // ColorStateList uses the first spec that matches the view state, so the disabled
                // and checked specs take priority over EMPTY.
                val stateList = arrayOf(
                    StateSets.DISABLED,
                    StateSets.CHECKED,
                    StateSets.EMPTY
                )

                // A stateful theme list supplies both its own disabled colour and its default
                // colour. Otherwise both are derived from the plain attribute colour. The checked
                // colour always comes from a separate attribute.
                val colorList = ThemeUtils.getThemeAttrColorStateList(context, 2130903340)
                val colors = if (colorList != null && colorList.isStateful) {
                    intArrayOf(
                        colorList.getColorForState(StateSets.DISABLED, Color.TRANSPARENT),
                        ThemeUtils.getThemeAttrColor(context, 2130903289),
                        colorList.defaultColor
                    )
                } else {
                    intArrayOf(
                        ThemeUtils.getDisabledThemeAttrColor(context, 2130903340),
                        ThemeUtils.getThemeAttrColor(context, 2130903289),
                        ThemeUtils.getThemeAttrColor(context, 2130903340)
                    )
                }

                ColorStateList(stateList, colors)
            }

            // The three switch variants differ only in their accent: one theme attribute,
            // transparent, or another attribute.
            res == 2131165232 -> createSwitchColorStateList(context, ThemeUtils.getThemeAttrColor(context, 2130903287))
            res == 2131165226 -> createSwitchColorStateList(context, Color.TRANSPARENT)
            res == 2131165231 -> createSwitchColorStateList(context, ThemeUtils.getThemeAttrColor(context, 2130903285))
            res == 2131165285 || res == 2131165286 -> AppCompatResources.getColorStateList(context, 2131034135)
            (headerContentDescription as IntArray).contains(res) -> ThemeUtils.getThemeAttrColorStateList(context, 2130903291)
            (headerLogoPosition as IntArray).contains(res) -> AppCompatResources.getColorStateList(context, 2131034132)
            (headerExtras as IntArray).contains(res) -> AppCompatResources.getColorStateList(context, 2131034131)
            // This id is tested after the tables, so it applies only to ids found in none of them.
            res == 2131165282 -> AppCompatResources.getColorStateList(context, 2131034134)
            else -> null
        }
    }
}

/**
 * Scans linearly and returns true at the first equal element. An empty array returns false.
 */
internal fun IntArray.contains(value: Int): Boolean {
    for (item in this) {
        if (item == value) {
            return true
        }
    }
    return false
}

/**
 * Four specs map to four colors: the disabled color first, then highlight and accent combined by
 * ColorUtils.compositeColors twice, then the plain accent.
 */
fun createSwitchColorStateList(context: Context, accentColor: Int): ColorStateList {
    // compositeColors draws the first colour over the second. With the transparent accent used by
    // getIconTint, the pressed and focused colours equal the highlight itself.
    val highlightColor = ThemeUtils.getThemeAttrColor(context, 2130903290)
    // The disabled colour comes from a fixed attribute, not from accentColor, so every variant
    // shares it.
    val disabledColor = ThemeUtils.getDisabledThemeAttrColor(context, 2130903287)

    return ColorStateList(
        arrayOf(
            StateSets.DISABLED,
            StateSets.PRESSED,
            StateSets.FOCUSED,
            StateSets.EMPTY
        ),
        intArrayOf(
            disabledColor,
            ColorUtils.compositeColors(highlightColor, accentColor),
            ColorUtils.compositeColors(highlightColor, accentColor),
            accentColor
        )
    )
}

/**
 * Creates a [LayerDrawable] for a slider from two drawables brought to the given square size.
 * The first one is used as background and, repeated horizontally, as progress layer.
 *
 * @param context       The context to obtain the dimensions.
 * @param seekBarSizeId The dimensions id for desired slider height.
 * @return The desired slider drawable.
 */
fun ResourceManagerInternal.createSliderDrawable(context: Context, seekBarSizeId: Int): LayerDrawable {
    // Edge length in pixels: every layer becomes a seekBarSize by seekBarSize square.
    val seekBarSize = context.resources.getDimensionPixelSize(seekBarSizeId)

    // Background and progress drawable
    val backgroundDrawable = getDrawable(context, 2131165287)

    // A BitmapDrawable already at the exact size is reused, with a second wrapper on the same
    // bitmap so that tiling one does not alter the other. Any other drawable is scaled by its
    // bounds and drawn once into a new ARGB_8888 square.
    val (backgroundBitmapDrawable, backgroundTintBitmapDrawable) =
        if (backgroundDrawable is BitmapDrawable && backgroundDrawable.intrinsicWidth == seekBarSize && backgroundDrawable.intrinsicHeight == seekBarSize) {
            Pair(backgroundDrawable, BitmapDrawable(backgroundDrawable.bitmap))
        } else {
            val bitmap = Bitmap.createBitmap(seekBarSize, seekBarSize, Bitmap.Config.ARGB_8888)
            val scaledBackgroundDrawable = BitmapDrawable(bitmap)
            val scaledTintBgDrawable = BitmapDrawable(bitmap)
            val canvas = Canvas(bitmap)
            backgroundDrawable.setBounds(0, 0, seekBarSize, seekBarSize)
            backgroundDrawable.draw(canvas)
            Pair(scaledBackgroundDrawable, scaledTintBgDrawable)
        }
    // Only the progress copy repeats horizontally, so a layer wider than one square tiles the
    // bitmap instead of stretching it.
    backgroundTintBitmapDrawable.tileModeX = Shader.TileMode.REPEAT

    // Secondary progress drawable
    val progressDrawable = getDrawable(context, 2131165288)

    // Uses the same size check and rasterising as the background, but needs no second copy because
    // this layer is not tiled.
    val progressBitmapDrawable = if (progressDrawable is BitmapDrawable && progressDrawable.intrinsicWidth == seekBarSize && progressDrawable.intrinsicHeight == seekBarSize) {
        progressDrawable
    } else {
        val bitmap = Bitmap.createBitmap(seekBarSize, seekBarSize, Bitmap.Config.ARGB_8888)
        val scaledProgressDrawable = BitmapDrawable(bitmap)
        val canvas = Canvas(bitmap)
        progressDrawable.setBounds(0, 0, seekBarSize, seekBarSize)
        progressDrawable.draw(canvas)
        scaledProgressDrawable
    }

    // Layer order is drawing order: the background at the bottom and the repeating progress copy
    // on top. The android ids let a progress bar find each layer.
    return LayerDrawable(arrayOf(backgroundBitmapDrawable, progressBitmapDrawable, backgroundTintBitmapDrawable)).apply {
        setId(0, android.R.id.background)
        setId(1, android.R.id.secondaryProgress)
        setId(2, android.R.id.progress)
    }
}

/**
 * mutate() gives this drawable its own state before the filter is set, so other drawables from the
 * same resource keep their colours. SRC_IN keeps the drawable's alpha and replaces its colour.
 */
fun Drawable.tintDrawable(color: Int) {
    mutate().colorFilter = AppCompatDrawableManager.getPorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
}
