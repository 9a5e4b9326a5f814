/*
 * Holds what the first layer's actions need and offers lazy readers over it. FullLayerLambda reads
 * the holder on each call, so it always sees the holder's current settings rather than a copy
 * taken when the lambda was made.
 */
package firstlayer

import com.usercentrics.sdk.UserDecision
import com.usercentrics.sdk.ui.PredefinedUIResponse
import kotlin.jvm.internal.Lambda
import legacy.ServiceHolder
import mediator.ConsentManager

/**
 * What the first layer's buttons act through: the consent manager (null before the SDK is
 * ready), where the outcome goes, the services' current toggles, and whether "more" denies.
 */
class FullLayerBuilder(
    @JvmField val consentManager: ConsentManager?,
    @JvmField val resultCallback: ResultCallback,
    @JvmField val selection: Selection,
    @JvmField val denyOnMore: Boolean?,
    @JvmField val onSave: (Any?) -> Unit,
    @JvmField val holder: ServiceHolder,
)

fun interface ResultCallback {
    /**
     * The response handed over may be null.
     */
    fun deliver(result: PredefinedUIResponse?)
}

fun interface Selection {
    fun decisions(): List<UserDecision>
}

/** The builder's parts, read lazily: kind 5 the held services, any other kind their settings. */
class FullLayerLambda(@JvmField val builder: FullLayerBuilder, @JvmField val kind: Int) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? = when (kind) {
        5 -> builder.holder
        else -> builder.holder.settings
    }
}
