/*
 * Names kotlinx.serialization's KSerializer of any type for this package.
 */
package serializers

typealias ResultCallbackLambdaInput = kotlinx.serialization.KSerializer<*>
