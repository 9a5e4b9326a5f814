/*
 * Within this package, ConsentLambda names the Lambda base whose invocations yield Any? values.
 */
package runtime

typealias ConsentLambda = kotlin.jvm.internal.Lambda<Any?>
