/*
 * Wraps an Android Handler so callers can post work to its thread.
 */
package coroutines

import android.os.Handler

/** Posts callbacks to [handler]'s thread. */
class HandlerDispatcher(@JvmField val handler: Handler) {
    fun post(runnable: Runnable) {
        handler.post(runnable)
    }
}
