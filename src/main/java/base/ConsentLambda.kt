/*
 * Gives this package a short name for Kotlin's function-object base class, returning Any?.
 */
package base

typealias ConsentLambda = kotlin.jvm.internal.Lambda<Any?>
