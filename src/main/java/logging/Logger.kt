package logging

import errors.LogError

/**
 * A logger overrides warn or warning; each of the two falls back on the other. log writes a
 * warning.
 */
interface Logger {
    fun debug(message: String, cause: Throwable? = null)

    fun warning(message: String, cause: Throwable? = null): Unit = warn(message, cause)

    fun warn(message: String, cause: Throwable? = null): Unit = warning(message, cause)

    fun error(message: String, cause: Throwable? = null)

    fun logError(error: LogError)

    fun log(message: String, cause: Throwable? = null): Unit = warning(message, cause)

    companion object {
        /** The logger of code that is handed none, such as the colour parsing of the banner. */
        var instance: Logger = app.logging.ConsoleLogger(config.LogLevel.WARNING)
    }
}
