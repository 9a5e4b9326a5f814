/*
 * Adds a copying constructor to SdkException.
 */
package errors

/**
 * An SdkException made from a message, or from another SdkException whose message it keeps.
 */
class SdkError : SdkException {
    constructor(message: String, cause: Throwable?) : super(message, cause)
    /**
     * The copied exception also becomes the cause.
     */
    constructor(exception: SdkException) : super(exception.message, exception)
}
