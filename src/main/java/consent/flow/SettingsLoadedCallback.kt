/*
 * Callback run with the loaded settings that passes them into the TCF or CCPA setup. It works out
 * the controller id, then hands onSuccess and onFailure to TcfSettingsTask, wrapped as a
 * ReadyCallback and an error lambda.
 */
package consent.flow

import errors.SdkException
import consent.layer.TcfSettingsTask
import facade.ReadyCallback
import seltenia.ConsentSettings

/**
 * Once the settings are loaded, sets up TCF or CCPA and applies them (consent mode providers,
 * initial consents), then runs onSuccess; a failure goes to onFailure.
 */
class SettingsLoadedCallback(
    @JvmField val controller: SdkController,
    @JvmField val controllerId: String,
    @JvmField val onSuccess: () -> Unit,
    @JvmField val onFailure: (SdkException) -> Unit,
    @JvmField val kind: Int,
) : (Any?) -> Any? {

    /**
     * settings is cast to ConsentSettings only when controllerId is blank; otherwise it is never
     * read.
     */
    override fun invoke(settings: Any?): Any? {
        // Before any consent was stored, the id the settings were mapped with is the controller's.
        val id = controllerId.ifBlank { (settings as ConsentSettings).controllerId }
        // TCF or CCPA is set up first (TcfSettingsTask kind 4), which then applies the settings.
        TcfSettingsTask(controller, id, ReadyCallback { onSuccess() }, { error: SdkException -> onFailure(error) }, 4).invoke()
        return Unit
    }
}
