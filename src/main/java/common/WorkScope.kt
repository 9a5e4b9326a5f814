/*
 * Shorter name for the kotlinx coroutines CoroutineScope type.
 */
package common

typealias WorkScope = kotlinx.coroutines.CoroutineScope
