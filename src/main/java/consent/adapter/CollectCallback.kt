/*
 * Completion handler for the TC string lookup. It first notifies a change for its consents with a
 * ConsentUpdateEvent carrying the string, then publishes those consents with the string and an
 * empty second argument.
 */
package consent.adapter

import com.usercentrics.sdk.UsercentricsServiceConsent
import events.ConsentUpdateEvent

/**
 * Notifies the collected consents with the TC string the events task found.
 */
class CollectCallback(
    @JvmField val facade: ConsentFacade,
    @JvmField val consents: ArrayList<UsercentricsServiceConsent>,
    @JvmField val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(tcString: Any?): Any? {
        val tcfString = tcString as String
        facade.notifyConsentChanged(consents, ConsentUpdateEvent(tcfString))
        facade.publishUpdatedConsent(tcfString, "", consents)
        return Unit
    }
}
