/*
 * Coroutine step after a failed save. It records the data in ConsentsService.pendingSaves, the
 * list SaveConsentsJob works through after each save that succeeds. invoke creates a copy bound to
 * the continuation and runs it at once.
 */
package consents

import com.usercentrics.sdk.v2.consent.data.SaveConsentsData
import consent.ConsentsService
import coroutineimpl.SuspendLambda
import coroutines.Continuation

/** Runs after a failed save: keeps [data] pending, to be sent again after the next save that succeeds. */
class SaveConsentsTask(
    val service: ConsentsService,
    val data: SaveConsentsData,
    completion: Continuation?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation) as SaveConsentsTask).invokeSuspend(Unit)

    override fun create(value: Any?, completion: Continuation): Continuation = SaveConsentsTask(service, data, completion)

    override fun invokeSuspend(result: Any?): Any? {
        synchronized(service.pendingSaves) {
            // The membership check means repeated failures of equal data keep a single entry, with
            // equality as SaveConsentsData defines it.
            if (data !in service.pendingSaves) {
                service.pendingSaves.add(data)
            }
        }
        return Unit
    }
}
