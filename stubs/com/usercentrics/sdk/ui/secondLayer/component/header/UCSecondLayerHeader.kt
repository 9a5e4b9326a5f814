// Stand-in for the consent SDK's class: the second layer's header, which offers links and the language choice.
package com.usercentrics.sdk.ui.secondLayer.component.header

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class UCSecondLayerHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    lateinit var viewModel: UCSecondLayerHeaderViewModel

    // The click handlers read the view model under this name too.
    val F: UCSecondLayerHeaderViewModel
        get() = viewModel

    init {
        orientation = VERTICAL
    }

    /** The language picked in the header's popup goes to the view model. */
    fun onLanguageSelected(isoCode: String?) {
        if (isoCode != null) viewModel.onLanguageSelected(isoCode)
    }
}

/** What the header needs from the layer that shows it. */
interface UCSecondLayerHeaderViewModel {
    val coordinator: UCSecondLayerCoordinator
    val settingsProvider: UCLanguageSettingsProvider
    fun onLanguageSelected(isoCode: String)
}

/** Where the layer's events go, and the strategy the layer was opened with. */
interface UCSecondLayerCoordinator {
    val dependencies: UCSecondLayerDependencies
    val strategy: UCSecondLayerStrategy
    val events: UCEventSink
}

class UCSecondLayerDependencies(@JvmField val strategy: Any)

class UCSecondLayerStrategy(@JvmField val consentProvider: Any, @JvmField val controllerId: Any)

fun interface UCEventSink {
    fun post(event: Any?)
}

fun interface UCLanguageSettingsProvider {
    fun getLanguageSettings(): UCLanguageSettings?
}

class UCLanguageSettings(@JvmField val languages: List<UCLanguage>, @JvmField val selectedLanguage: UCLanguage)

class UCLanguage(@JvmField val isoCode: String, @JvmField val name: String)
