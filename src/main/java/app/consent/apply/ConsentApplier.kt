/*
 * Base for consent appliers: failures are logged at debug level under the subclass's name, and
 * getCode returns null unless a subclass overrides it.
 */
package app.consent.apply

import logging.Logger

abstract class ConsentApplier(name: String, logger: Logger) {

    private val code: Int? = null

    abstract fun applyConsent(hasConsent: Boolean, isImplicit: Boolean): Boolean

    abstract fun getName(): String

    abstract fun getLogger(): Logger

    fun reportFailure(throwable: Exception) {
        getLogger().debug("Failed to apply consent to " + getName(), throwable)
    }

    open fun getCode(): Int? {
        return code
    }
}
