/*
 * Holds a CcpaStrategy and a Logger together as read-only properties.
 */
package app.mediation

import ccpa.CcpaStrategy
import logging.Logger

class MediationContext(
    val mediationService: CcpaStrategy,
    val logger: Logger
) {
    companion object
}
