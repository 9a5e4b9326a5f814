package consent.adapter

import android.os.Handler
import android.os.Looper

/**
 * Holds in b what the initialisation ended with: a Result of the ready ConsentFacade, or of the
 * SdkException that stopped it. The callbacks in a wait for it and then run once, on the main
 * thread.
 */
class InstanceHolder {
    @JvmField val a: ArrayList<Any> = ArrayList()
    @JvmField @Volatile var b: Any? = null

    fun ready(instance: Result<Any?>) {
        Handler(Looper.getMainLooper()).post {
            b = instance
            val waiting = ArrayList(a)
            a.clear()
            for (callback in waiting) {
                @Suppress("UNCHECKED_CAST")
                (callback as (Any?) -> Any?).invoke(instance)
            }
        }
    }
}
