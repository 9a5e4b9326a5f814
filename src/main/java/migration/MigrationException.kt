/*
 * An unchecked exception carrying a message and an optional cause.
 */
package migration

class MigrationException(message: String, cause: Throwable?) : RuntimeException(message, cause)
