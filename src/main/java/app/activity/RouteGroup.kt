/*
 * Holds one mutable, nullable activity reference for later use.
 */
package app.activity

import android.app.Activity

/**
 * Holds the activity that AttributionTracker's navigation and activity-result registration run
 * against.
 */
class RouteGroup {
    @JvmField var host: Activity? = null
}
