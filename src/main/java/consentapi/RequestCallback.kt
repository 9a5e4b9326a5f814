/*
 * One-argument callback that ignores its argument, runs task and returns Unit whatever task
 * returns.
 */
package consentapi

import kotlin.jvm.internal.Lambda

/** Runs [task] once a request has been answered. */
class RequestCallback(@JvmField val task: () -> Any?, @JvmField val kind: Int) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        task()
        return Unit
    }
}
