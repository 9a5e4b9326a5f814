/*
 * Turns the banner's three ways of deciding (accept all, deny all, granular) into facade calls and
 * wraps each result in a ConsentDecision stamped with the interaction, controllerId and layer.
 * When TCF is on, each method first passes the same decision to the TCF facade under the layer's
 * enum name, then asks the facade for the resulting consents.
 */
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
import tcfservice.TcfFacade

/** A saved decision: how it was taken, the consents after it, and on which layer. */
class ConsentDecision(
    @JvmField val interaction: UserInteraction,
    @JvmField val consents: List<UsercentricsServiceConsent>,
    @JvmField val controllerId: String,
    @JvmField val layer: LayerType
)

/**
 * Saves the banner's decisions through the facade; with TCF, first through the TCF service, so that
 * the consents go out with the TC string they were taken under.
 */
class ConsentManager(private val facade: ConsentFacade, private val controllerId: String) : ConsentProvider {
    /**
     * Recomputed on every read, so it follows isTcfEnabled at the moment of each call; when it is
     * null, every TCF step does nothing.
     */
    private val tcf: TcfFacade?
        get() = if (facade.isTcfEnabled()) facade.tcfApi() as TcfFacade else null

    fun acceptAll(layer: LayerType): ConsentDecision {
        tcf?.handleOptimisticAcceptAll(layer.name)
        return ConsentDecision(UserInteraction.ACCEPT_ALL, facade.acceptAll(), controllerId, layer)
    }

    fun denyAll(layer: LayerType): ConsentDecision {
        tcf?.denyAll(layer.name)
        return ConsentDecision(UserInteraction.DENY_ALL, facade.denyAll(), controllerId, layer)
    }

    /** The TCF switches' decisions ("cardId/switchId") go to the TCF service, the others to the services. */
    fun saveDecisions(layer: LayerType, decisions: List<UserDecision>): ConsentDecision {
        // Example: decisions whose a is "svc1" and "card7/c3" split into services ["svc1"] and
        // tcfChoices ["card7/c3"], the latter passed on as a map from a to b. Without TCF only the
        // services are saved.
        val (tcfChoices, services) = decisions.partition { it.a.contains('/') }
        tcf?.saveChoices(layer.name, tcfChoices.associate { it.a to it.b })
        return ConsentDecision(UserInteraction.GRANULAR, facade.saveDecisions(services), controllerId, layer)
    }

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
