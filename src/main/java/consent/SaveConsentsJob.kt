/*
 * Coroutine step that runs after a consent save succeeds. It shares ConsentsService.pendingSaves
 * with SaveConsentsTask, which adds failed saves to it, and both take that list's lock. invoke
 * builds a copy bound to the given continuation and runs it at once.
 */
package consent

import com.usercentrics.sdk.v2.consent.data.SaveConsentsData
import coroutineimpl.SuspendLambda
import coroutines.Continuation

/**
 * Runs after the consent API took [data]: drops it from the pending saves and sends the next one
 * still pending, so saves that failed earlier go out one after another.
 */
class SaveConsentsJob(
    val service: ConsentsService,
    val data: SaveConsentsData,
    completion: Continuation?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation) as SaveConsentsJob).invokeSuspend(Unit)

    override fun create(value: Any?, completion: Continuation): Continuation = SaveConsentsJob(service, data, completion)

    override fun invokeSuspend(result: Any?): Any? {
        // The remove and the pick of the next save happen under the same lock SaveConsentsTask
        // adds under. When nothing is left, next is null and no further save starts.
        val next = synchronized(service.pendingSaves) {
            service.pendingSaves.remove(data)
            service.pendingSaves.firstOrNull()
        }
        if (next != null) {
            service.saveConsents(next)
        }
        return Unit
    }
}
