/*
 * When run, logs one event with its settings id and A/B variant; nothing is sent.
 */
package analytics

import banner.AnalyticsEventType

/**
 * The block the analytics executor runs for one UI event.
 */
class TrackEventTask(
    @JvmField val analytics: Analytics,
    @JvmField val event: AnalyticsEventType,
    @JvmField val settingsId: String,
    @JvmField val abTestingVariant: String?,
    @JvmField val completion: Any?,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(scope: Any?, completion: Any?): Any? {
        // Both arguments are ignored, and a null variant is logged as "none".
        analytics.logger.debug("Event $event for settings $settingsId, variant ${abTestingVariant ?: "none"}", null)
        return Unit
    }
}
