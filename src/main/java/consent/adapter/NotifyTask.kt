/*
 * Coroutine body for the hand-over to mediation. It writes one debug line and returns a new, empty
 * MediationResultPayload, whatever the consents are.
 */
package consent.adapter

import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.mediation.data.MediationResultPayload
import events.ConsentUpdateEvent

/**
 * Passes the consents on to mediation. Mediation SDKs are not rebuilt: the hand-over is logged
 * and its result is an empty payload.
 */
class NotifyTask(
    @JvmField val facade: ConsentFacade,
    @JvmField val consents: ArrayList<UsercentricsServiceConsent>,
    @JvmField val action: ConsentUpdateEvent?,
    @JvmField val completion: Any?,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(scope: Any?, completion: Any?): Any? {
        // Example: three consents with an action log "Passing 3 consents on to mediation (TC
        // string …)" with the action's string. With a null action the bracketed suffix is left
        // off.
        facade.application.logger().debug("Passing ${consents.size} consents on to mediation" + (action?.let { " (TC string ${it.tcString})" } ?: ""), null)
        return MediationResultPayload()
    }
}
