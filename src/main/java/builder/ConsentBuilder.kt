package builder

import androidx.appcompat.app.AppCompatActivity
import banner.ConsentView
import banner.DismissReason
import consent.adapter.ConsentCallback
import consent.adapter.ConsentFacade
import consent.layer.ConsentUiLambda
import core.ValueHolder
import sdk.ConsentSdk
import sdk.ConsentUi
import viewdata.ViewData

/**
 * Shows the banner for the SDK: loads the layers, builds the banner UI into its dialog and shows
 * the dialog; onDismiss gets the reason it closed. A language change reloads the layers in the new
 * language and draws them into the same dialog, on the layer it was made on.
 */
class ConsentBuilder(
    @JvmField val sdk: ConsentSdk,
    @JvmField val settingsId: String?,
    @JvmField val variant: Any?
) {
    // first is the context, third the banner UI once it is built
    private val uiHolder = ValueHolder(null, null, null)
    private var onDismiss: ((DismissReason) -> Unit)? = null

    fun show(activity: AppCompatActivity, onDismiss: (DismissReason) -> Unit) {
        this.onDismiss = onDismiss
        uiHolder.first = activity
        load()
    }

    fun changeLanguage(language: String) {
        ConsentCallback(0, this).invoke(language, { _: Any? -> load() }, { error: Any? ->
            seltenia.UiDependencies.logger?.debug("Language change failed: $error", null)
        })
    }

    private fun load() {
        consent.DispatchTask((sdk as ConsentFacade).application, 15, { data: Any? -> render(data as ViewData) }).invoke()
    }

    private fun render(data: ViewData) {
        val activity = uiHolder.first as AppCompatActivity
        // A language change made on the second layer draws the second layer again, on the same tab.
        val tab = shownView()?.secondLayerTab
        val facade = sdk as ConsentFacade
        val showUi = ConsentUiLambda(uiHolder, facade)
        // After a language change the banner UI built before takes over the new view data.
        val takeOver: (Any) -> Unit = { h -> (uiHolder.third as ConsentUi?)?.uiHolder = (h as seltenia.ServiceHolderUi).uiHolder; showUi(h) }
        val withVariant = ConsentUiLambda(facade, takeOver, null, 2)
        ConsentUiLambda(withVariant, activity, this).invoke(data)
        val dialog = (uiHolder.third as ConsentUi).parentHolder!!
        if (!dialog.isShowing) {
            dialog.show(onDismiss!!)
        }
        tab?.let { shownView()!!.showSecondLayer(it) }
    }

    private fun shownView() = (uiHolder.third as ConsentUi?)?.container?.contentView?.getChildAt(0) as ConsentView?
}
