/*
 * Another name for coroutines.Continuation, in the resume package.
 */
package resume

typealias ResumeHandle = coroutines.Continuation
