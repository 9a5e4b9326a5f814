/*
 * Core-package name for the kotlinx coroutine dispatcher type.
 */
package core

typealias CoroutineDispatcher = kotlinx.coroutines.CoroutineDispatcher
