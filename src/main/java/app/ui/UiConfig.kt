/*
 * Keeps the customization and enabled flag but not the settings; defaultPosition is the fallback
 * layout position.
 */
package app.ui

import app.tasks.Customization
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import config.LayoutPosition

class UiConfig(
    settings: UsercentricsSettings,
    val customization: Customization,
    val enabled: Boolean
) {

    companion object {
        val defaultPosition: LayoutPosition = LayoutPosition.LEFT
    }
}
