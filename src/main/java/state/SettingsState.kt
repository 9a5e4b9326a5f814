/*
 * Holds the current UiSettings, which stay null until assigned, so readers must handle null.
 */
package state

import uimodel.UiSettings

/** The layer settings in use; replaced as a whole. */
class SettingsState {
    @JvmField var settings: UiSettings? = null
}
