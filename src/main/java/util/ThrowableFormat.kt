/*
 * Extension form of ThrowableFormatter.stackTraceOf for any Throwable receiver.
 */
package util

import throwables.ThrowableFormatter

fun Throwable.format(): String = ThrowableFormatter.stackTraceOf(this)
