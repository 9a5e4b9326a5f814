/*
 * Receives failures of the tracking tasks and logs them at debug level.
 */
package analytics

import dispatch.Dispatcher
import logging.Logger

/**
 * Stand-in for the analytics service, which is not rebuilt: events are logged. It is also the
 * failure callback of its tasks.
 */
class Analytics(@JvmField val executor: Dispatcher, @JvmField val logger: Logger) : (Any?) -> Any? {

    override fun invoke(error: Any?): Any? {
        // An error that is not a Throwable is logged with no throwable attached.
        logger.debug("Failed to track an event", error as? Throwable)
        return Unit
    }
}
