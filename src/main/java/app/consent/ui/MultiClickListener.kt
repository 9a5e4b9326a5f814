/*
 * Turns a click into one of six actions chosen by id, casting target and payload to what that
 * action needs: running a card-match coroutine, following a consent link, pulsing a view before a
 * callback, passing a toggle's value on, opening a header link, or building and showing a language
 * popup. Nothing is checked when the listener is built, so an id paired with the wrong objects
 * throws ClassCastException only on click. The secondary constructor fixes id to 1, with the
 * callback as target and the view to animate as payload.
 */
package app.consent.ui

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.lifecycle.lifecycleScope
import app.screens.CardMatchCoroutine
import app.screens.LevelTwoFragment
import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader
import compat.ColorCompat
import components.ToggleEntry
import browser.openUrl
import language.LanguagePopup
import links.HtmlLinkHandler
import seltenia.ConsentLink
import seltenia.UiDependencies
import strategy.CcpaStrategy
import theming.ThemeData
import ui.callback.ClickHandler
import app.util.CoroutineUtils
import kotlinx.coroutines.launch

// Click listener shared by several screens; [id] selects what a click does.
class MultiClickListener(
    val target: Any?,
    val id: Int,
    val payload: Any?
) : View.OnClickListener {

    constructor(view: View, callback: Function1<View, Unit>) : this(callback, 1, view)

    override fun onClick(v: View?) {
        when (id) {
            2 -> {
                val eventListener = target as LevelTwoFragment
                val view = payload as ImageView
                // CardMatchCoroutine runs as the coroutine body on the fragment's lifecycleScope,
                // so the work is cancelled if that lifecycle is destroyed first.
                eventListener.lifecycleScope.launch(block = CardMatchCoroutine(eventListener, view))
            }

            3 -> {
                val handler = target as HtmlLinkHandler
                val link = payload as ConsentLink
                // The ordinal picks the action: 0 opens the link's URL and tracks its event, 1 or
                // 2 navigate to the type's destination, and any other ordinal does nothing.
                val ordinal = link.type.ordinal
                if (ordinal != 0) {
                    val linkType = link.type
                    if (ordinal == 1 || ordinal == 2) {
                        handler.navigate(linkType.destination)
                    }
                } else {
                    // The strategy must be a CcpaStrategy whose context is a Context, or these
                    // casts throw before anything opens.
                    val context = (handler.dependencies.strategy as CcpaStrategy).context as Context
                    val url = link.url
                    // A null URL is passed on as an empty string rather than skipped, and the
                    // event is tracked after the URL is opened, only if an analytics manager is
                    // set.
                    context.openUrl(url ?: "")
                    UiDependencies.analyticsManager?.trackEvent(link.event)
                }
            }

            1 -> {
                val animatedView = payload as View
                val eventListener = target as Function1<Any?, Unit>
                // Shrinks to 70% of width and height around the view's centre, since both pivots
                // are 0.5 relative to the view itself.
                val anim = ScaleAnimation(
                    1.0f, 0.7f, 1.0f, 0.7f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
                )
                anim.duration = 300L
                // One repeat in REVERSE mode plays the shrink back out, so the pulse lasts 300 ms
                // down plus 300 ms up and ends at full size.
                anim.repeatCount = 1
                anim.repeatMode = Animation.REVERSE
                animatedView.startAnimation(anim)
                // The callback runs at once, not after the animation ends; a null v makes !!
                // throw.
                eventListener.invoke(v!!)
            }

            0 -> {
                val eventListener = payload as ToggleEntry
                // A null callback makes the click do nothing; otherwise it gets the entry's
                // current value.
                val listener = target as Function1<Any?, Unit>?
                listener?.invoke(eventListener.value)
            }

            4 -> {
                val fragment = target as UCSecondLayerHeader
                val tab = payload as ConsentLink

                val viewModel = fragment.viewModel
                val coordinator = viewModel.coordinator
                // Unlike branch 3, only ordinal 0 acts here; other link types are ignored.
                if (tab.type.ordinal == 0) {
                    val url = tab.url ?: ""
                    val context = (coordinator.dependencies.strategy as CcpaStrategy).context as Context
                    context.openUrl(url)
                    UiDependencies.analyticsManager?.trackEvent(tab.event)
                }
            }

            else -> {
                // Any id not matched above, such as 5, lands here and shows the language popup
                // under the clicked view.
                val fragment = target as UCSecondLayerHeader
                val theme = payload as ThemeData

                val viewModel = fragment.viewModel
                val languageSettings = viewModel.settingsProvider.getLanguageSettings()
                // With no language settings or an empty language list, nothing is shown.
                if (languageSettings != null) {
                    val languages = languageSettings.languages
                    if (!languages.isEmpty()) {
                        val selectedIsoCode = languageSettings.selectedLanguage.isoCode
                        val context = fragment.context
                        val popup = LanguagePopup(context, theme)
                        popup.listener = fragment::onLanguageSelected
                        val anchor: View = v!!
                        val popupWindow = popup.popupWindow
                        val scrollView = ScrollView(context)
                        val layout = LinearLayout(scrollView.context)
                        layout.id = 2131296870
                        layout.orientation = LinearLayout.VERTICAL
                        // Top and bottom padding come from toPx(16), while the sides use the
                        // popup's default padding.
                        layout.setPadding(
                            popup.defaultPadding(),
                            CoroutineUtils.toPx(context, 16),
                            popup.defaultPadding(),
                            CoroutineUtils.toPx(context, 16)
                        )
                        val iterator = languages.iterator()
                        // The list is not empty, so the body runs at least once.
                        do {
                            // hasNext is read right after next, so one value both picks this row's
                            // bottom padding and ends the loop after the last language.
                            val language = iterator.next()
                            val hasNext = iterator.hasNext()
                            // Only the last entry keeps the default bottom padding.
                            val bottomPadding =
                                if (hasNext) CoroutineUtils.toPx(popup.context, 16) else popup.defaultPadding()
                            // The selected language is shown in bold.
                            val style = if (selectedIsoCode == language.isoCode) Typeface.BOLD else Typeface.NORMAL
                            val item = UCTextView(context)
                            item.setTextSize(16.0f)
                            item.text = language.name
                            item.tag = language.isoCode
                            item.setPadding(popup.defaultPadding(), popup.defaultPadding(), popup.defaultPadding(), bottomPadding)
                            val popupTheme = popup.theme
                            val textColor = popupTheme.colors.text
                            // A null theme text colour falls back to a fixed colour resource.
                            item.setTextColor(textColor ?: ColorCompat.getColor(item.context, 2131034892))
                            item.setOnClickListener(ClickHandler(9, popup))
                            item.setTypeface(popupTheme.fonts.font, style)
                            layout.addView(item)
                        } while (hasNext)
                        scrollView.addView(layout)
                        popupWindow.setContentView(scrollView)
                        popupWindow.setWidth(CoroutineUtils.toPx(context, 200))
                        popupWindow.setHeight(-2)
                        popupWindow.setInputMethodMode(0)
                        popupWindow.setSoftInputMode(1)
                        // Focusable together with outside-touchable lets a tap outside the popup
                        // dismiss it, and the dismissal is then reported to the popup as listener.
                        popupWindow.setFocusable(true)
                        popupWindow.setOutsideTouchable(true)
                        popupWindow.setOnDismissListener(popup)
                        popupWindow.setElevation(CoroutineUtils.toPxFloat(12.0f, context))
                        val drawable = GradientDrawable()
                        drawable.setCornerRadius(CoroutineUtils.toPxFloat(4.0f, context))
                        val colors = popup.theme.colors
                        val background = colors.background
                        drawable.setColor(background ?: -1)
                        drawable.setStroke(CoroutineUtils.toPx(context, 1), colors.border)
                        popupWindow.setBackgroundDrawable(drawable)
                        // The x offset of the anchor's full width puts the popup's left edge at
                        // the anchor's right edge, though the window may still shift it to fit on
                        // screen.
                        popupWindow.showAsDropDown(anchor, anchor.width, 0, 0)
                    }
                }
            }
        }
    }
}
