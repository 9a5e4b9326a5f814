package callbacks

import facade.ReadyCallback
import kotlin.jvm.internal.Lambda

/** Runs a ReadyCallback where a function is expected. */
class CallbackAdapter(@JvmField val callback: ReadyCallback, @JvmField val kind: Int) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        callback.onReady()
    }
}
