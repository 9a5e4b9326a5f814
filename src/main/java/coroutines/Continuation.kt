package coroutines

/**
 * The continuation type the hand-written suspend lambdas take and return; their results are untyped.
 */
typealias Continuation = kotlin.coroutines.Continuation<Any?>
