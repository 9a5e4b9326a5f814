package consent.flow2

import errors.SdkException
import facade.ReadyCallback
import seltenia.ConsentSettings

/**
 * Once the settings are loaded, applies them (consent mode providers, initial consents) and then
 * runs onSuccess; a failure goes to onFailure.
 */
class SettingsLoadedCallback(
    @JvmField val controller: SdkController,
    @JvmField val controllerId: String,
    @JvmField val onSuccess: () -> Unit,
    @JvmField val onFailure: (SdkException) -> Unit,
    @JvmField val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(settings: Any?): Any? {
        // Before any consent was stored, the id the settings were mapped with is the controller's.
        val id = controllerId.ifBlank { (settings as ConsentSettings).controllerId }
        controller.applySettings(id, ReadyCallback { onSuccess() }) { error -> onFailure(error as SdkException) }
        return Unit
    }
}
