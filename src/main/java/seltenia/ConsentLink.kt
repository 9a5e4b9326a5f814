/*
 * Describes the banner's links and how each one resolves: opened by url or turned into a tab
 * index.
 */
package seltenia

import banner.AnalyticsEventType

/**
 * A link of the banner: a url to open, or a tab to go to. event is what opening it tracks.
 */
class ConsentLink(
    @JvmField val label: String,
    @JvmField val url: String?,
    @JvmField val type: ConsentLinkType,
    @JvmField val event: AnalyticsEventType
)

/** URL opens the link; the others navigate to the tab in destination. */
enum class ConsentLinkType(@JvmField val destination: Int) {
    /**
     * -1 is no tab index, since URL links are opened rather than navigated.
     */
    URL(-1),
    MANAGE_SETTINGS(0),
    VENDOR_LIST(1)
}
