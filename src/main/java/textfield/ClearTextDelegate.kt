/*
 * An end icon that clears the field; refreshIconState keeps it visible only while the field has
 * text.
 */
package textfield

import com.google.android.material.textfield.TextInputLayout
import ui.callback.ClickHandler

/**
 * The clear-text end icon: shown while the field holds text, a click empties the field.
 */
class ClearTextDelegate(textInputLayout: TextInputLayout) : EndIconDelegate(textInputLayout) {
    override fun onEndIconClick() = ClickHandler(2, this).onClick(textInputLayout)

    override fun refreshIconState() {
        // A missing EditText or null text counts as empty and hides the icon.
        textInputLayout.isEndIconVisible = !editText?.text.isNullOrEmpty()
    }
}
