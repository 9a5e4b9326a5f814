package mediator

import com.usercentrics.sdk.UserDecision
import com.usercentrics.sdk.UsercentricsServiceConsent
import consent.adapter.ConsentFacade
import core.ConsentProvider
import interaction.UserInteraction
import layers.LayerType
import seltenia.CmpSettings
import seltenia.HeaderSettings
import seltenia.LayerSection

/** A saved decision: how it was taken, the consents after it, and on which layer. */
class ConsentDecision(
    @JvmField val interaction: UserInteraction,
    @JvmField val consents: List<UsercentricsServiceConsent>,
    @JvmField val controllerId: String,
    @JvmField val layer: LayerType
)

/** Saves the banner's decisions through the facade. */
class ConsentManager(private val facade: ConsentFacade, private val controllerId: String) : ConsentProvider {
    fun acceptAll(layer: LayerType): ConsentDecision =
        ConsentDecision(UserInteraction.ACCEPT_ALL, facade.acceptAll(), controllerId, layer)

    fun denyAll(layer: LayerType): ConsentDecision =
        ConsentDecision(UserInteraction.DENY_ALL, facade.denyAll(), controllerId, layer)

    fun saveDecisions(layer: LayerType, decisions: List<UserDecision>): ConsentDecision =
        ConsentDecision(UserInteraction.GRANULAR, facade.saveDecisions(decisions), controllerId, layer)

    /** The consents as they are, for a banner closed without a decision. */
    override fun getConsents(): List<UsercentricsServiceConsent> = facade.getServices()
}

/** The second layer: its header, footer and tabs, as the builder gives them. */
class SecondLayerSettings(
    @JvmField val header: SecondLayerHeader,
    @JvmField val footer: CmpSettings,
    @JvmField val tabs: List<LayerSection>
)

/** The second layer's header; expandedByDefault opens its cards expanded. */
class SecondLayerHeader(
    @JvmField val settings: HeaderSettings,
    @JvmField val expandedByDefault: Boolean
)
