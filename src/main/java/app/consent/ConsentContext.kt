/*
 * Turns consent items into card sections and grouped switch items. The init block derives two
 * flags from settings.t. It also registers a DeferredFactory with selector 0, which builds the
 * FeatureGroup list from this context's tcfData. buildLayer and buildTcfHolder read only the items
 * passed to them plus these flags or settings.
 */
package app.consent

import seltenia.CardUI
import seltenia.CardUISection
import seltenia.DependantSwitchSettings
import seltenia.DisclosureDetails
import seltenia.SwitchSettings
import seltenia.TcfSwitchItem
import layout.LayoutPosition
import app.tasks.Customization
import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import consent.adapter.FeatureGroup
import lazyinit.ConsentHolder
import lazyinit.LazyFactory

/**
 * Holds the settings and TCF data used to build the consent UI.
 */
class ConsentContext(
    val settings: UsercentricsSettings,
    val tcfData: TCFData,
    val customization: Customization,
    val categories: List<*>,
    val services: List<*>
){
    val isLegalBasisAllowed: Boolean
    val isPurposeEnabled: Boolean
    val lazyHolder: ConsentHolder

    init {
        val tcf2Settings = settings.t!!
        this.isLegalBasisAllowed = !tcf2Settings.y
        val tcf2Settings2 = settings.t!!
        this.isPurposeEnabled = tcf2Settings2.A
        // tcfData is a constructor property, so it is already set when the factory captures this.
        this.lazyHolder = LazyFactory.create(DeferredFactory(0, this))
    }

    fun buildLayer(
        title: String,
        firstList: List<TcfSwitchItem>,
        secondList: List<TcfSwitchItem>
    ): CardUISection {
        // Items of firstList come before those of secondList. Items with hasLegitimateInterest are
        // skipped, so empty or fully filtered lists give a section with no cards.
        val allItems = firstList + secondList
        val cards = ArrayList<CardUI>()

        for (item in allItems) {
            if (item.hasLegitimateInterest) continue

            // settings.t is re-read for every item. When t.U is true, every card gets disclosure
            // details with two empty strings and the item's illustrations; otherwise no card gets
            // any.
            val disclosureDetails = if (settings.t!!.U) {
                DisclosureDetails("", "", item.illustrations)
            } else {
                null
            }

            cards.add(CardUI(item, disclosureDetails, null))
        }

        return CardUISection(title, cards, null)
    }

    fun buildTcfHolder(
        group: FeatureGroup,
        list: List<*>,
        items: List<TcfSwitchItem>
    ): TcfSwitchItem {
        val filteredItems = ArrayList<TcfSwitchItem>()
        for (item in items) {
            // Keeps only items that have hasLegitimateInterest and whose version is in list. For
            // example, with list [2], an item of version 2 with the flag passes, while one of
            // version 3 or one without the flag is dropped.
            if (item.hasLegitimateInterest && list.contains(item.version)) {
                filteredItems.add(item)
            }
        }

        val dependentSettingsList = ArrayList<DependantSwitchSettings>(filteredItems.size)
        for (dependentItem in filteredItems) {
            val id = dependentItem.id
            val settings = dependentItem.hasConsent
            val switchSettings = SwitchSettings(false, settings)
            dependentSettingsList.add(DependantSwitchSettings(id, switchSettings))
        }

        val legalBasis = isLegalBasisAllowed
        return TcfSwitchItem(group, legalBasis, dependentSettingsList)
    }


    companion object {
        /**
         * Default alignment.
         */
        val DEFAULT_ALIGNMENT = LayoutPosition.LEFT

    }
}
