/*
 * Aliases Kotlin's Lambda base class; its type argument, Any?, is the invoke result type.
 */
package consent.layer

typealias ConsentLambda = kotlin.jvm.internal.Lambda<Any?>
