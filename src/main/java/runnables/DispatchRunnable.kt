/*
 * Exposes app.tasks.DispatchRunnable under the runnables package.
 */
package runnables

typealias DispatchRunnable = app.tasks.DispatchRunnable
