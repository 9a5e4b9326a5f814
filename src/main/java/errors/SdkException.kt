/*
 * Base SDK exception whose message can never be null.
 */
package errors

/**
 * An error of the consent SDK with the message shown for it.
 */
open class SdkException(override val message: String, cause: Throwable?) : Exception(message, cause) {
    /**
     * Another name for message, always equal to it.
     */
    val errorMessage: String
        get() = message
}

typealias ErrorDetails = SdkException
