package delta

import seltenia.ConsentSettings
import seltenia.ServiceConsent

/**
 * Freshly loaded settings against the stored consents: [services] carry the stored consents over,
 * [changedEssentials] are the services now essential that were stored as denied, and
 * [addedServices] the ones with nothing stored.
 */
class ServiceDelta(
    @JvmField val settings: ConsentSettings,
    @JvmField val services: List<ServiceConsent>,
    @JvmField val changedEssentials: List<ServiceConsent>,
    @JvmField val addedServices: List<ServiceConsent>,
)
