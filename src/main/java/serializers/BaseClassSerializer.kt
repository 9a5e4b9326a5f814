/*
 * Names kotlinx.serialization's star-projected PolymorphicSerializer for this package.
 */
package serializers

typealias BaseClassSerializer = kotlinx.serialization.PolymorphicSerializer<*>
