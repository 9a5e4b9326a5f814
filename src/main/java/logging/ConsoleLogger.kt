/*
 * Writes log lines to a LogWriter, filtering each call against the configured level. Warnings and
 * errors pass when the level compares at or above theirs in LogLevel order, while debug passes
 * only when the level is exactly DEBUG.
 */
package logging

import config.LogLevel
import errors.LogError
import output.LogWriter
import util.format

class ConsoleLogger(
    private val level: LogLevel,
    private val writer: LogWriter
) : Logger {

    override fun logError(error: LogError) {
        // Routed through error, so the ERROR level filter applies.
        error(error.details.message, error.details)
    }

    override fun warning(message: String, cause: Throwable?) {
        if (level >= LogLevel.WARNING) {
            log(LogLevel.WARNING, message, cause)
        }
    }

    override fun debug(message: String, cause: Throwable?) {
        if (level == LogLevel.DEBUG) {
            log(LogLevel.DEBUG, message, cause)
        }
    }

    override fun error(message: String, cause: Throwable?) {
        if (level >= LogLevel.ERROR) {
            log(LogLevel.ERROR, message, cause)
        }
    }

    private fun log(logLevel: LogLevel, message: String, cause: Throwable?) {
        // Output looks like "[PRIVACYKIT][ERROR] message | cause: …", and the cause suffix is
        // empty when cause is null.
        val causeMsg = cause?.let { " | cause: ${it.format()}" } ?: ""
        writer.println("[PRIVACYKIT][${logLevel.name}] $message$causeMsg")
    }

    companion object
}
