package errors

/**
 * The error handed to error callbacks and to Logger.logError.
 */
class LogError(@JvmField val details: SdkException)
