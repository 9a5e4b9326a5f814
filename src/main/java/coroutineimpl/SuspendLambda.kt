/*
 * Bridges hand-written suspend lambdas to the coroutine machinery: resumeWith runs invokeSuspend
 * and passes the finished value or thrown exception up the completion chain.
 */
package coroutineimpl

import coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Base of the suspend lambdas written by hand: [create] makes a fresh instance bound to a
 * completion, and [invokeSuspend] runs the body. When the body is resumed, its outcome (value or
 * exception) goes to [completion] unless the body suspended again.
 */
abstract class SuspendLambda(val arity: Int, val completion: Continuation?) : Continuation {

    /**
     * Inherits the completion's context, or the empty one when there is no completion.
     */
    override val context: CoroutineContext
        get() = completion?.context ?: EmptyCoroutineContext

    abstract fun create(value: Any?, completion: Continuation): Continuation

    /**
     * [result] is the boxed Result this continuation was resumed with, or Unit on the first run.
     */
    abstract fun invokeSuspend(result: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            val value = invokeSuspend(result)
            // A suspended body will be resumed again later, so completion is not told anything
            // yet.
            if (value === COROUTINE_SUSPENDED) {
                return
            }
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // Without a completion the outcome is dropped; a thrown error has already become a failure
        // Result by this point.
        completion?.resumeWith(outcome)
    }
}
