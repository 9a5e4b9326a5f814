/*
 * Core-package name for the kotlinx CoroutineScope type.
 */
package core

typealias CoroutineScope = kotlinx.coroutines.CoroutineScope
