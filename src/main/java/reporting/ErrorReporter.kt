/*
 * Wraps each reported SdkError in a LogError and passes it to logger.logError.
 */
package reporting

import errors.LogError
import errors.SdkError
import logging.Logger

/** Records the SDK's errors in the log. */
class ErrorReporter(@JvmField val logger: Logger) {
    fun report(error: SdkError) {
        logger.logError(LogError(error))
    }
}
