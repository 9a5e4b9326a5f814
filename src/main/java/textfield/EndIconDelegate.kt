/*
 * A base class for a TextInputLayout end icon. Its constructor installs the click listener once,
 * and subclasses define what a click does and how the icon follows the text.
 */
package textfield

import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import ui.callback.ClickHandler

/**
 * An end icon of a TextInputLayout. Creating the delegate makes its icon's click run
 * onEndIconClick.
 */
abstract class EndIconDelegate(@JvmField val textInputLayout: TextInputLayout) {
    val editText: EditText?
        get() = textInputLayout.editText

    /**
     * Registered while the base constructor runs, before subclass initializers. The listener is
     * only set here, not called, so it first runs on a later click.
     */
    init {
        textInputLayout.setEndIconOnClickListener(ClickHandler(3, this))
    }

    abstract fun onEndIconClick()

    // Brings the icon in line with the field's text.
    abstract fun refreshIconState()
}
