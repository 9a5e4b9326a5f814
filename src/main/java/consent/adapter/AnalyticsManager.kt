/*
 * Single-method sink for the banner's UI analytics events.
 */
package consent.adapter

import banner.AnalyticsEventType

/**
 * Receives the banner's UI events; ConsentHandler passes each one on to it.
 */
interface AnalyticsManager {
    fun trackEvent(event: AnalyticsEventType)
}
