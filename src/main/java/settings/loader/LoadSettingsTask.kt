/*
 * Packs a settings load into a two-argument function that starts a suspend block on a given
 * continuation.
 */
package settings.loader

import controller.ControllerFactory
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * The block a Dispatcher runs to load settings; its result is the mapped settings.
 */
class LoadSettingsTask(
    @JvmField val settingsLoader: ControllerFactory,
    @JvmField val settingsId: String,
    @JvmField val version: String,
    @JvmField val language: String,
    @JvmField val completion: Continuation<Any?>?,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(scope: Any?, completion: Any?): Any? {
        val block: suspend () -> Any? = { settingsLoader.load(settingsId, version, language) }
        // The cast throws if completion is null or not a Continuation. If load suspends, this
        // returns COROUTINE_SUSPENDED and the result later goes to that continuation; otherwise
        // the result is returned directly.
        @Suppress("UNCHECKED_CAST")
        return block.startCoroutineUninterceptedOrReturn(completion as Continuation<Any?>)
    }
}
