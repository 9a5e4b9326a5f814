/*
 * Names kotlinx.serialization's SerialDescriptor as BuiltDescriptor for this package.
 */
package descriptors

typealias BuiltDescriptor = kotlinx.serialization.descriptors.SerialDescriptor
