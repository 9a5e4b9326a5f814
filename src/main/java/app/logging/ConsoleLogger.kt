/*
 * Logger that prints to standard output, filtering each message by the configured level and
 * appending the cause's stack trace when one is given.
 */
package app.logging

import config.LogLevel
import errors.LogError
import logging.Logger
import throwables.ThrowableFormatter

class ConsoleLogger(val level: LogLevel) : Logger {

    override fun debug(message: String, cause: Throwable?) {
        if (level == LogLevel.DEBUG) printLog(LogLevel.DEBUG, message, cause)
    }

    override fun warn(message: String, cause: Throwable?) {
        // Warnings need an ordinal of at least 2 and errors only 1, so any level that admits
        // warnings also admits errors.
        if (level.ordinal >= 2) printLog(LogLevel.WARNING, message, cause)
    }

    override fun error(message: String, cause: Throwable?) {
        if (level.ordinal >= 1) printLog(LogLevel.ERROR, message, cause)
    }

    override fun logError(error: LogError) {
        // The details object serves as both the message source and the cause, so its stack trace
        // is printed too.
        val errorDetails = error.details
        this.error(message = errorDetails.errorMessage, cause = errorDetails)
    }

    companion object {
        @JvmStatic
        fun printLog(level: LogLevel, message: String, cause: Throwable?) {
            val stackTrace = if (cause != null) " | cause: " + ThrowableFormatter.stackTraceOf(cause) else ""
            println("[USERCENTRICS_UI][" + level.name + "] " + message + stackTrace)
        }
    }
}
