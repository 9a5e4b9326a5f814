/*
 * Holds one ServiceComparator, created once and shared by every caller through INSTANCE.
 */
package tcfmodel

import app.ui.ServiceComparator

/**
 * Orders TCF vendors by name.
 */
object VendorComparator {
    @JvmField val INSTANCE = ServiceComparator(3)
}
