/*
 * Holds the version, language and hidden-banner flag of one SDK set-up, and turns the components'
 * settings loader and dispatchers into callback-style steps. initialize must run first, because it
 * fixes the version and language that later fetches use. fetchSettings loads through the loader's
 * executor, initializeLanguage hands over to ConsentCallback, and applySettings runs the consent
 * setup. applySettings first loads the Additional Consent Mode providers when TCF needs them. Each
 * step reports through the onFailure and onSuccess handlers chained on what its dispatch returns.
 */
package consent.flow

import app.setup.SdkComponents
import com.usercentrics.sdk.UsercentricsOptions
import errors.SdkException
import settings.loader.LoadSettingsTask
import java.util.Locale
import errors.ErrorDetails
import facade.ReadyCallback
import legacy.ServiceHolder
import storage.DeviceStorageImpl
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Drives the SDK's initialisation once the language is known: the settings are fetched, TCF or
 * CCPA set up (TcfSettingsTask kind 4), then the settings applied: the Additional Consent Mode
 * providers loaded and the initial consents recorded (ConsentSetupContinuation).
 */
class SdkController(@JvmField val components: SdkComponents) {

    /**
     * Empty until initialize sets it; fetchSettings loads in whatever language it holds.
     */
    @JvmField var language: String = ""

    // Set when the rule set in force hides the banner for the user's location.
    @JvmField var isCmpDisabled: Boolean = false

    val settingsId: String
        get() = components.settingsId

    /**
     * Starts as "latest", and initialize also falls back to "latest" when the option is blank.
     */
    @JvmField var version: String = "latest"

    // The components and the hidden-banner flag, as the facade reads them.
    val application: SdkComponents
        get() = components

    val bannerHidden: Boolean
        get() = isCmpDisabled

    // The settings whose stored "settings-" and "tcf-" entries a new load replaces.
    val settingsIds: List<String>
        get() = listOf(settingsId)

    /**
     * Takes the version and the language from the options; a blank language is the device's.
     * Without a settings id nothing can be loaded.
     */
    fun initialize(options: UsercentricsOptions) {
        // The check comes before any assignment, so a blank id leaves version and language
        // unchanged.
        if (settingsId.isBlank()) throw SdkException("The settings id must not be blank", null)
        // Example: an option c of "" or "  " gives "latest", and an option b of "" on a device set
        // to French gives "fr".
        version = options.c.ifBlank { "latest" }
        language = options.b.ifBlank { Locale.getDefault().language }
    }

    /** Loads the settings in [language]; the language is set by [onSuccess]. */
    fun changeLanguage(controllerId: String, language: String, onSuccess: (Any?) -> Any?, onFailure: (Throwable) -> Any?) {
        val loader = components.settingsLoader
        // The held version is reused, so a language change reloads the same settings version in
        // the new language.
        loader.executor.dispatch(LoadSettingsTask(loader, settingsId, version, language, null))
            .onFailure(onFailure)
            .onSuccess(onSuccess)
    }

    /** Fetches the settings for [controllerId]; they replace the held ones before [onLoaded] runs. */
    fun fetchSettings(controllerId: String, version: String?, onLoaded: () -> Any?, onError: (ErrorDetails) -> Unit) {
        val loader = components.settingsLoader
        // A null version falls back to the version initialize set. A failure reaches onError as
        // ErrorDetails that quote the cause's message.
        loader.executor.launch { loader.load(settingsId, version ?: this.version, language) }
            .onFailure { onError(ErrorDetails("Unable to load the settings: ${it.message}", it)) }
            .onSuccess { onLoaded() }
    }

    fun initializeLanguage(controllerId: String, callback: ReadyCallback, errorHandler: (ErrorDetails) -> Unit) {
        // errorHandler is cast to the untyped handler type that ConsentCallback takes.
        ConsentCallback(this, controllerId, callback, errorHandler as (Any?) -> Unit, 1).invoke(null)
    }

    /**
     * Loads the Additional Consent Mode providers when TCF uses it, then records the initial
     * consents; a first initialisation is one with no consents stored yet.
     */
    fun applySettings(controllerId: String, callback: ReadyCallback, errorHandler: (Any?) -> Unit) {
        val dispatcher = components.getSettingsProvider()
        val holder = components.storage.value as ServiceHolder
        // A blank stored controller id means nothing was stored yet, and the consent setup is then
        // told this is the first initialisation.
        val initialLoad = (components.settingsProvider.value as DeviceStorageImpl).storedSettings.controllerId.isBlank()
        // A failure in either step reaches errorHandler as ErrorDetails that quote the throwable's
        // message.
        val onFailure: (Throwable) -> Any? = { errorHandler(ErrorDetails("Unable to apply the settings: ${it.message}", it)) }
        // setup is a lambda so it can run either at once or only after the providers have loaded;
        // when it succeeds, callback.onReady runs.
        val setup = {
            dispatcher.dispatch(ConsentSetupContinuation(this, initialLoad, controllerId, Continuation(EmptyCoroutineContext) {}))
                .onFailure(onFailure)
                .onSuccess { callback.onReady() }
        }
        // The providers load first only when TCF is on and uses Additional Consent Mode. If that
        // load fails, onFailure runs and setup never starts.
        if (holder.hasTCF() && holder.isAdditionalConsentModeEnabled()) {
            dispatcher.dispatch(AdditionalConsentLoader(this, Continuation(EmptyCoroutineContext) {})).onFailure(onFailure).onSuccess { setup() }
        } else {
            setup()
        }
    }
}
