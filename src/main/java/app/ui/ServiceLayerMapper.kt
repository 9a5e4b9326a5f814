package app.ui

import app.consent.ConsentMapper
import app.tasks.Customization
import config.LayoutPosition
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import seltenia.ServiceConsent

/**
 * The inputs of the CCPA second layer, with the consent history mapping of [ConsentMapper].
 */
class ServiceLayerMapper(
    val usercentricsSettings: UsercentricsSettings,
    val customization: Customization,
    val controllerId: String,
    categories: List<*>,
    services: List<*>,
    val enabled: Boolean,
    val translations: LegalBasisLocalization
) : ConsentMapper(usercentricsSettings) {

    @Suppress("UNCHECKED_CAST")
    val categories: List<UsercentricsCategory> = categories as List<UsercentricsCategory>

    @Suppress("UNCHECKED_CAST")
    val services: List<ServiceConsent> = services as List<ServiceConsent>

    companion object {
        /**
         * The second layer's header always puts the logo on the left.
         */
        @JvmField val headerPosition = LayoutPosition.LEFT
    }
}
