package ui.overlay

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.appcompat.widget.ResourceManagerInternal
import androidx.appcompat.widget.ThemeUtils

/**
 * Theme colour lookups and the state sets of the tint lists: b disabled, c focused, d pressed,
 * e_3 checked, f empty. b(), c() and d() read a theme attribute as the disabled colour, the colour
 * and the colour list.
 */
object O0_2 {
    @JvmField val b = intArrayOf(-android.R.attr.state_enabled)
    @JvmField val c = intArrayOf(android.R.attr.state_focused)
    @JvmField val d = intArrayOf(android.R.attr.state_pressed)
    @JvmField val e_3 = intArrayOf(android.R.attr.state_checked)
    @JvmField val f = IntArray(0)

    @JvmStatic
    fun b(context: Context, attr: Int): Int = ThemeUtils.getDisabledThemeAttrColor(context, attr)

    @JvmStatic
    fun c(context: Context, attr: Int): Int = ThemeUtils.getThemeAttrColor(context, attr)

    @JvmStatic
    fun d(context: Context, attr: Int): ColorStateList? = ThemeUtils.getThemeAttrColorStateList(context, attr)
}

/** The drawables of the app's theme; e loads one by id. */
class H0_2 {
    fun e(context: Context, id: Int): Drawable = ResourceManagerInternal.get().getDrawable(context, id)
}
