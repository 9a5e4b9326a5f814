/*
 * Gives the coroutine package a shorter path to coroutineimpl's SuspendLambda base.
 */
package coroutine

typealias SuspendLambdaBase = coroutineimpl.SuspendLambda
