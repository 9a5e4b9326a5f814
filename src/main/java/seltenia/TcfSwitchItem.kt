/*
 * Normalises four consent sources into the fields that SelteNiaCardUI reads: a vendor, a special
 * feature, a purpose and a stack. Every constructor assigns every field and fills whatever its
 * source lacks with false, empty or null. Display flags combine the source's own properties with
 * the caller's context. Opening from action buttons, for example, un-hides items that are
 * otherwise hidden.
 */
package seltenia

import consent.adapter.FeatureGroup
import consent.adapter.FeatureItem
import consent.adapter.PurposeItem
import consent.adapter.VendorProps

class TcfSwitchItem {
    internal val id: String
    internal val version: Int
    internal val name: String
    internal val hasLegitimateInterest: Boolean
    internal val hasConsent: Boolean
    internal val isFlexible: Boolean
    internal val mainSwitchSettings: SwitchSettings?
    internal val description: String
    internal val illustrations: List<String>
    internal val isRecommended: Boolean
    internal val isHidden: Boolean
    internal val dependantSwitchSettings: List<SelteNiaDependantSwitchSettings>?
    internal val dataRetention: Int?

    constructor(vendorProps: VendorProps, isOpenedFromActionButtons: Boolean) {
        val vendor = vendorProps.vendor
        id = ServiceIdStrategy.id(vendor)
        version = vendor.d
        name = vendor.g
        hasLegitimateInterest = false
        hasConsent = vendorProps.checked
        isFlexible = vendorProps.legitimateInterestChecked
        mainSwitchSettings = null
        description = ""
        illustrations = emptyList()
        isRecommended = vendor.m
        // An item is hidden only when vendor.n is true and the screen was not opened from action
        // buttons. For example, true and false gives hidden, while true and true gives shown.
        isHidden = vendor.n && !isOpenedFromActionButtons
        dependantSwitchSettings = null
        dataRetention = null
    }

    /**
     * hasConsent must be assigned before mainSwitchSettings, which copies it. The switch exists
     * only when shouldShowMainSwitch is true, and it is always disabled.
     */
    constructor(specialFeatureProps: FeatureItem, shouldShowMainSwitch: Boolean) {
        val appSettings = specialFeatureProps.specialFeature
        id = ServiceIdStrategy.id(appSettings)
        version = appSettings.c
        name = appSettings.d
        hasLegitimateInterest = appSettings.f
        hasConsent = specialFeatureProps.checked
        isFlexible = false
        mainSwitchSettings = if (shouldShowMainSwitch) SwitchSettings(disabled = true, currentValue = hasConsent) else null
        description = appSettings.a
        illustrations = appSettings.b
        isRecommended = false
        isHidden = false
        dependantSwitchSettings = null
        dataRetention = null
    }

    constructor(purposeProps: PurposeItem, isGeneralDataProtectionRegulationActive: Boolean, isOpenedFromActionButtons: Boolean) {
        val purpose = purposeProps.purpose
        id = ServiceIdStrategy.id(purpose)
        version = purpose.c
        name = purpose.d
        hasLegitimateInterest = purpose.f
        hasConsent = purposeProps.checked
        isFlexible = purposeProps.flexible
        isRecommended = purpose.h
        isHidden = purpose.i && !isOpenedFromActionButtons
        // This reads isRecommended, which is why that field is assigned first. A disabled switch
        // exists only when both flags are true.
        mainSwitchSettings = if (isGeneralDataProtectionRegulationActive && isRecommended) {
            SwitchSettings(disabled = true, currentValue = hasConsent)
        } else {
            null
        }
        description = purpose.a
        illustrations = purpose.b
        dependantSwitchSettings = null
        // Only purposes carry a retention value; every other constructor sets null.
        dataRetention = purpose.k
    }

    constructor(stackProps: FeatureGroup, shouldShowMainSwitch: Boolean, dependantSwitchSettings: ArrayList<SelteNiaDependantSwitchSettings>) {
        val appSettings = stackProps.stack
        id = ServiceIdStrategy.id(appSettings)
        version = appSettings.b
        name = appSettings.c
        hasLegitimateInterest = false
        hasConsent = stackProps.checked
        isFlexible = false
        mainSwitchSettings = if (shouldShowMainSwitch) SwitchSettings(disabled = true, currentValue = hasConsent) else null
        // The caller's list is kept by reference, not copied.
        this.dependantSwitchSettings = dependantSwitchSettings
        description = appSettings.a
        illustrations = emptyList()
        isRecommended = false
        isHidden = false
        dataRetention = null
    }
}
