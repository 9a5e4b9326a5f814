/*
 * Publishes the initialisation outcome to the callbacks that registered before it arrived.
 */
package consent.adapter

import android.os.Handler
import android.os.Looper

/**
 * Holds what the initialisation ended with: a Result of the ready ConsentFacade, or of the
 * SdkException that stopped it. The waiting callbacks then run once, on the main thread.
 */
class InstanceHolder {
    @JvmField val callbacks: ArrayList<Any> = ArrayList()
    @JvmField @Volatile var result: Any? = null

    fun ready(instance: Result<Any?>) {
        // Because the work is posted to the main looper, result is set and the callbacks run on
        // the main thread, whichever thread called ready.
        Handler(Looper.getMainLooper()).post {
            result = instance
            // The list is copied and cleared before the calls. A callback that registers another
            // one while it runs adds it for a later ready, not to this pass.
            val waiting = ArrayList(callbacks)
            callbacks.clear()
            for (callback in waiting) {
                @Suppress("UNCHECKED_CAST")
                (callback as (Any?) -> Any?).invoke(instance)
            }
        }
    }
}
