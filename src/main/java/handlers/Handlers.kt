package handlers

import android.content.Context
import com.usercentrics.sdk.ui.PredefinedUIResponse
import com.usercentrics.sdk.ui.secondLayer.component.header.UCEventSink
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerCoordinator
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerDependencies
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerStrategy
import core.ConsentProvider
import strategy.CcpaStrategy

/**
 * Ends the banner: finish, or a response posted to events (the header's close button), hands the
 * layer's outcome to onFinish, which closes the dialog.
 */
class InterLayerTabCoordinator(
    context: Context,
    consentProvider: ConsentProvider,
    controllerId: String,
    private val onFinish: (PredefinedUIResponse) -> Unit
) : UCSecondLayerCoordinator {
    override val dependencies = UCSecondLayerDependencies(CcpaStrategy(context))
    override val strategy = UCSecondLayerStrategy(consentProvider, controllerId)
    override val events = UCEventSink { event ->
        val response = if (event is Result<*>) event.getOrNull() else event
        finish(response as PredefinedUIResponse)
    }

    fun finish(result: PredefinedUIResponse) {
        onFinish(result)
    }
}

/** What the second layer's header does besides closing: change the language. */
class ActionHandlers(
    @JvmField val onLanguageSelected: (String) -> Unit
)
