/*
 * An end icon that toggles text masking, with its activated state showing whether the text is
 * visible.
 */
package textfield

import android.text.method.PasswordTransformationMethod
import com.google.android.material.textfield.TextInputLayout
import ui.callback.ClickHandler

/**
 * The password end icon: a click shows or masks the text, and the icon is active while the text
 * shows.
 */
class PasswordToggleDelegate(textInputLayout: TextInputLayout) : EndIconDelegate(textInputLayout) {
    override fun onEndIconClick() = ClickHandler(4, this).onClick(textInputLayout)

    override fun refreshIconState() {
        // Activated whenever the transformation is not PasswordTransformationMethod, including
        // when there is no EditText, since null is not an instance of it.
        textInputLayout.setEndIconActivated(editText?.transformationMethod !is PasswordTransformationMethod)
    }
}
