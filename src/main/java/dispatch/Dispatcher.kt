/*
 * Launches blocks in a coroutine scope and returns a DispatchResult that collects success and
 * failure callbacks. Both dispatch and the Function2 launch end in the suspend launch, which
 * completes the result from inside the coroutine, and callbacks may be attached before or after
 * that moment. post sends work to the main thread instead.
 */
package dispatch

import android.os.Handler
import android.os.Looper
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs the SDK's hand-written suspend blocks (Function2 of receiver and continuation) in [scope];
 * the outcome goes to the callbacks set on the returned [DispatchResult].
 */
class Dispatcher(@JvmField val scope: CoroutineScope) {

    // Blocks declared against kotlin.jvm.functions.Function2 are taken too, hence Any.
    fun dispatch(block: Any): DispatchResult =
        launch { suspendCoroutineUninterceptedOrReturn<Any?> { (block as Function2<Any?, Any?, Any?>).invoke(this, it) } }

    fun launch(block: Function2<Any?, Any?, Any?>): DispatchResult = dispatch(block)

    fun launch(block: suspend () -> Any?): DispatchResult {
        val result = DispatchResult()
        scope.launch {
            // runCatching catches every Throwable, cancellation included, so a cancelled block
            // reaches the failure callbacks.
            result.complete(runCatching { block() })
        }
        return result
    }

    // Runs block on the main thread.
    fun post(block: () -> Any?) {
        Handler(Looper.getMainLooper()).post { block() }
    }
}

/** The outcome of a dispatched block; a callback set after completion runs at once. */
class DispatchResult {
    private var outcome: Result<Any?>? = null
    private val successCallbacks = ArrayList<(Any?) -> Any?>()
    private val failureCallbacks = ArrayList<(Throwable) -> Any?>()

    fun complete(result: Result<Any?>) {
        // The matching list is copied under the lock and then run outside it, so callbacks never
        // run while the lock is held.
        val callbacks = synchronized(this) {
            outcome = result
            if (result.isSuccess) ArrayList(successCallbacks) else ArrayList(failureCallbacks)
        }
        callbacks.forEach { run(it as (Any?) -> Any?, result) }
    }

    fun onSuccess(callback: (Any?) -> Any?): DispatchResult {
        // The callback is either queued, while no outcome exists, or run at once; a success
        // callback added to a failed result does neither.
        val result = synchronized(this) { outcome ?: null.also { successCallbacks.add(callback) } }
        if (result != null && result.isSuccess) run(callback, result)
        return this
    }

    fun onFailure(callback: (Throwable) -> Any?): DispatchResult {
        val result = synchronized(this) { outcome ?: null.also { failureCallbacks.add(callback) } }
        if (result != null && result.isFailure) run(callback as (Any?) -> Any?, result)
        return this
    }

    private fun run(callback: (Any?) -> Any?, result: Result<Any?>) {
        // Success passes the value, and failure passes the Throwable.
        callback(if (result.isSuccess) result.getOrNull() else result.exceptionOrNull())
    }
}
