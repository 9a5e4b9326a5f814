/*
 * Builds the data behind one card: id, title, optional description, main switch, formatted
 * content, and optional plain and dependant switch lists. Each secondary constructor maps one
 * source (a service, a TcfSwitchItem or a category entry) onto the primary constructor and sets to
 * null whatever that source cannot supply.
 */
package seltenia

import consent.adapter.CategoryProps
import formatting.MessageFormatter

data class SelteNiaCardUI(
    val id: String,
    val title: String,
    val shortDescription: String?,
    val mainSwitchSettings: SwitchSettings?,
    val content: MessageFormatter?,
    val switchSettings: List<SwitchSettings>? = null,
    val dependantSwitchSettings: List<SelteNiaDependantSwitchSettings>? = null
) {
    /**
     * Service cards carry no switch lists, and their id comes from ServiceIdStrategy.
     */
    internal constructor(service: ServiceConsent, mainSwitchSettings: SwitchSettings?, content: ServiceCardContent?) : this(
        id = ServiceIdStrategy.id(service),
        title = service.name,
        shortDescription = service.serviceDescription,
        mainSwitchSettings = mainSwitchSettings,
        content = content,
        switchSettings = null,
        dependantSwitchSettings = null
    )

    /**
     * The main and dependant switches come from the item; only the plain switch list is passed in.
     */
    internal constructor(tcfHolder: TcfSwitchItem, content: MessageFormatter?, switchSettings: List<SwitchSettings>?) : this(
        id = tcfHolder.id,
        title = tcfHolder.name,
        shortDescription = null,
        mainSwitchSettings = tcfHolder.mainSwitchSettings,
        content = content,
        switchSettings = switchSettings,
        dependantSwitchSettings = tcfHolder.dependantSwitchSettings
    )

    /**
     * The main switch combines the category's isEssential flag with whether any service has
     * consent status true; an empty service list gives false there. Each service also gets one
     * dependant switch, keyed by its own ServiceIdStrategy id.
     */
    internal constructor(entry: CategoryProps, content: CategoryCardContent?, shortDescription: String?) : this(
        id = ServiceIdStrategy.id(entry.category),
        title = entry.category.label,
        shortDescription = shortDescription,
        mainSwitchSettings = SwitchSettings(entry.category.isEssential, entry.services.any { it.consent.status }),
        content = content,
        switchSettings = null,
        dependantSwitchSettings = entry.services.map {
            SelteNiaDependantSwitchSettings(ServiceIdStrategy.id(it), SwitchSettings(it))
        }
    )

    /**
     * Same id and title as the other category constructor, but the caller supplies both switch
     * settings instead of having them derived from the services.
     */
    internal constructor(entry: CategoryProps, switchSettings: SwitchSettings?, content: CategoryCardContent?, shortDescription: String?, dependantSwitchSettings: List<SelteNiaDependantSwitchSettings>?) : this(
        id = ServiceIdStrategy.id(entry.category),
        title = entry.category.label,
        shortDescription = shortDescription,
        mainSwitchSettings = switchSettings,
        content = content,
        switchSettings = null,
        dependantSwitchSettings = dependantSwitchSettings
    )
}
