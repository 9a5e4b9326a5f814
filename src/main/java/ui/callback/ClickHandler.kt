/*
 * Implements one click listener that dispatches on an action code and casts target to the type
 * that code expects, so callers must pair each action with a matching target. The cases dismiss a
 * dialog or date picker, clear or mask text fields, invoke plain callbacks, retry a web view load,
 * toggle a switch, pick a language from a popup and post a response from a second-layer header.
 * Any code above 10, or below 0, falls to the header case.
 */
package ui.callback

import android.app.Dialog
import android.text.method.PasswordTransformationMethod
import android.view.View

import com.google.android.material.datepicker.MaterialDatePicker
import com.usercentrics.sdk.ui.PredefinedUIResponse
import com.usercentrics.sdk.ui.components.UCToggle
import com.usercentrics.sdk.ui.secondLayer.component.footer.UCSecondLayerFooter
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader

import interaction.UserInteraction

import textfield.ClearTextDelegate
import textfield.EndIconDelegate
import textfield.PasswordToggleDelegate

import app.consent.ui.ViewUtils

import app.game.DatabaseSession

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

import web.WebViewFragment

import core.ConsentProvider

import language.LanguagePopup

import support.Results

class ClickHandler(val action: Int, val target: Any?) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            // Dismisses the dialog first and then runs the optional callback; a null callback is
            // skipped.
            0 -> (target as DatabaseSession).run {
                (payload as Dialog).dismiss()
                (callback as Function0<*>?)?.invoke()
            }

            1 -> {
                (target as MaterialDatePicker<*>).dismiss()
            }
            2 -> (target as ClearTextDelegate).run {
                // Nothing happens when the delegate has no edit text. The icon state is refreshed
                // after clearing so it matches the empty field.
                editText?.run {
                    text?.clear()
                    refreshIconState()
                }
            }

            3 -> (target as EndIconDelegate).onEndIconClick()
            4 -> (target as PasswordToggleDelegate).run {
                editText?.run {
                    // The cursor position is saved before the transformation method is swapped and
                    // restored afterwards only when it is not negative.
                    val index = selectionEnd
                    // A password mask is removed to show plain text; any other method is replaced
                    // by the password mask.
                    transformationMethod =
                        if (editText?.transformationMethod is PasswordTransformationMethod) null
                        else PasswordTransformationMethod.getInstance()
                    if (index >= 0) editText!!.setSelection(index)
                    refreshIconState()
                }
            }

            // The target must itself be a no-argument function; its result is ignored.
            5 -> (target as Function0<*>).invoke()
            6 -> (target as DatabaseSession).run { (payload as Function0<*>).invoke() }
            7 -> (target as WebViewFragment).run {
                // With no network, only a snackbar is shown and the progress and error views are
                // left as they were.
                if (!viewModel.isNetworkAvailable()) {
                    ViewUtils.showSnackbar(
                        binding.errorLayout,
                        "You do not have connection to the network, check it and try again"
                    )
                    return@run
                }
                binding.run {
                    progressBar.visibility = View.VISIBLE
                    errorLayout.visibility = View.GONE
                }
                // A web view that already has a URL is reloaded; otherwise the policy is loaded
                // from scratch.
                if (binding.webViewIn.url != null) binding.webViewIn.reload()
                else loadPolicy()
            }

            8 -> (target as UCToggle).toggle()
            // The popup is always dismissed, but the listener is called only when the clicked
            // view's tag is a String.
            9 -> (target as LanguagePopup).run {
                popupWindow.dismiss()
                (view.tag as? String)?.let {
                    (listener as Function1<String?, *>?)?.invoke(it)
                }
            }

            10 -> UCSecondLayerFooter.m(target as UCSecondLayerFooter)
            else -> {
                val header = target as UCSecondLayerHeader
                val coordinator = header.F.coordinator
                val strategy = coordinator.strategy
                // Posts a NO_INTERACTION response with the current consents and the controller id,
                // wrapped by Results.wrap, to the coordinator's events.
                coordinator.events.post(
                    Results.wrap(
                        PredefinedUIResponse(
                            UserInteraction.NO_INTERACTION,
                            (strategy.consentProvider as ConsentProvider).getConsents(),
                            strategy.controllerId as String
                        )
                    )
                )
            }
        }
    }
}
