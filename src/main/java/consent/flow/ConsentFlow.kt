/*
 * Decides which consent layer to show, if any, and applies implicit acceptance, branching on the
 * mutable variant among GDPR, US_CCPA and TCF. The show decision reads consent settings from the
 * legacy service holder and a CMP timestamp plus a "user_action_required" flag from device
 * storage. It also reads per-variant state through the strategies and the TCF facade, which it
 * casts to their concrete types. Implicit acceptance marks the given services as consented and
 * hands them to the data facade, and it may also run the TCF optimistic accept-all and refresh
 * additional consent mode. The variant must be assigned before the show decision is requested.
 */
package consent.flow

import acm.AdditionalConsentMode
import ccpa.CcpaStrategy
import ccpadata.CcpaDataSource
import com.usercentrics.ccpa.CCPAData
import com.usercentrics.sdk.services.deviceStorage.models.StorageVendor
import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import com.usercentrics.sdk.v2.settings.data.CCPASettings
import com.usercentrics.sdk.v2.settings.data.TCF2Settings
import facade.DataFacade
import formatting.formatterUSFramework
import legacy.ServiceHolder
import location.LocationService
import logging.Logger
import mapping.toStorageVendor
import models.CmpLayer
import models.Variant
import seltenia.AcceptReason
import seltenia.ActionType
import seltenia.ConsentCategory
import seltenia.ConsentSettings
import seltenia.FirstLayerRecord
import seltenia.ServiceConsent
import region.UsRegionMode
import storage.DeviceStorage
import storage.DeviceStorageImpl
import strategy.ConsentStrategy
import tcfservice.TcfApi
import tcfservice.TcfFacade
import timestamp.Timestamp
import java.util.Calendar

/**
 * Router for the consent flow.
 * It decouples Variant specific logic from the rest of the business logic.
 */
internal class ConsentFlow(
    private val dataFacade: DataFacade,
    private val deviceStorage: DeviceStorage,
    private val settingsLegacy: ServiceHolder,
    private val locationService: LocationService,
    private val tcf: TcfApi,
    private val ccpaStrategy: CcpaStrategy,
    private val tcfStrategy: ConsentStrategy,
    private val gdprStrategy: ConsentStrategy,
    private val settingsOrchestrator: SettingsOrchestrator,
    private val additionalConsentMode: AdditionalConsentMode,
    private val logger: Logger
) : ConsentFlowContract {

    /**
     * Selects the branch in shouldShowCMP and the log text in acceptAllImplicitly. If it is left
     * null, shouldShowCMP throws, while acceptAllImplicitly logs an empty message.
     */
    var variant: Variant? = null

    /**
     * Alias that returns the same result as shouldShowCMP.
     */
    internal fun shouldShowCmp(): CmpLayer = shouldShowCMP()

    /**
     * Returns NONE when the CMP is disabled in settings, otherwise the layer chosen by the branch
     * for the current variant. Several branches return early from inside nested expressions, so
     * the last expression of a branch is not always the result.
     */
    internal fun shouldShowCMP(): CmpLayer {
        if (settingsOrchestrator.isCmpDisabled) {
            return CmpLayer.NONE
        }

        // Thrown before any storage or location access, so a missing variant fails fast.
        val requestedVariant: Variant = variant ?: throw IllegalStateException("No variant value")

        // Lazy, so the location service is queried only when the GDPR branch reads it; the other
        // variants never ask for the location.
        val currentLocation: UsercentricsLocation by lazy { locationService.getUserLocation() }
        val consentSettings: ConsentSettings = settingsLegacy.get()

        // Precondition: device storage must be a DeviceStorageImpl, or the cast throws
        // ClassCastException. The same holds for the storages reached through the strategies and
        // the facade below.
        val deviceStorageImpl: DeviceStorageImpl = deviceStorage as DeviceStorageImpl
        val timestampValue: Long? = deviceStorageImpl.getCmpTimestampMillis()

        // Kept as a string; a missing key or any value other than "true", ignoring case, gives
        // false.
        val userActionRequiredProperty: String? =
            deviceStorageImpl.storage.getString("user_action_required", null)
        val userActionRequired: Boolean =
            userActionRequiredProperty?.toBoolean() ?: false

        // A settings version change counts only for a user who already has a CMP timestamp. A
        // first-time user with the flag set is handled by the first-consent paths instead.
        val isAnySettingsVersionChange: Boolean = timestampValue != null && userActionRequired

        return when (requestedVariant) {
            Variant.GDPR -> {
                val firstLayerRecord: FirstLayerRecord? =
                    consentSettings.firstLayerRecord
                val isEu: Boolean = currentLocation.b()

                // GDPR users outside the EU get no layer when this record option is set, even
                // before they have consented.
                if (firstLayerRecord?.dataProcessingInOtherCountriesFirstLayer == true &&
                    !isEu
                ) {
                    return CmpLayer.NONE
                }

                val isFirstConsent: Boolean =
                    (gdprStrategy.deviceStorage as DeviceStorageImpl).getCmpTimestampMillis() == null

                // Zero or a missing record turns off the month-based reshow.
                val reshowGdprCmp: Int = firstLayerRecord?.reshowGdprCmp ?: 0
                if (isFirstConsent) {
                    gdprStrategy.logger.debug("SHOW_CMP cause: [GDPR] This user has not yet provided consent", null)

                    CmpLayer.FIRST_LAYER
                } else {
                    val cmpTimestamp: Long? =
                        (gdprStrategy.deviceStorage as DeviceStorageImpl).getCmpTimestampMillis()
                    // Example: with reshowGdprCmp 6, a consent stored in March gives a target six
                    // calendar months later, in September. Before or exactly at that instant
                    // nothing is reshown; after it, the function returns FIRST_LAYER straight from
                    // the inner when. Calendar.add clamps month ends, so a consent on a 31st plus
                    // one month lands on the last day of a 30-day month.
                    val isToReshowCmp: Boolean = if (reshowGdprCmp != 0 && cmpTimestamp != null) {
                        val consentGivenTime = Timestamp(cmpTimestamp)
                        val calendar: Calendar = Calendar.getInstance()
                        calendar.time = consentGivenTime.date.time
                        calendar.add(Calendar.MONTH, reshowGdprCmp)

                        val targetTime = Timestamp(calendar)
                        val now: Timestamp = Timestamp()

                        val nowMillis: Long = now.millis
                        val cmpReshowMillis: Long = targetTime.millis

                        when {
                            nowMillis < cmpReshowMillis -> false
                            nowMillis == cmpReshowMillis -> false
                            else -> {
                                gdprStrategy.logger.debug(
                                    "SHOW_CMP cause: [GDPR] The 'Reshow GDPR CMP' option is enabled and the configured time has passed",
                                    null
                                )

                                return CmpLayer.FIRST_LAYER
                            }
                        }
                    } else {
                        false
                    }
                    // An elapsed reshow has already returned above, so reaching FIRST_LAYER here
                    // means the settings version changed, which is what gets logged.
                    if (isToReshowCmp || isAnySettingsVersionChange) {
                        if (isAnySettingsVersionChange) {
                            gdprStrategy.logger.debug(
                                "SHOW_CMP cause: Settings version has changed",
                                null
                            )
                        }

                        CmpLayer.FIRST_LAYER
                    } else {
                        CmpLayer.NONE
                    }
                }
            }
            Variant.US_CCPA -> {
                val ccpaFirstLayer: CCPASettings? =
                    consentSettings.ccpaFirstLayerRecord
                val ccpaData: CCPAData =
                    (ccpaStrategy.dataSource as CcpaDataSource).getIsOptedOut()
                // The CCPA timestamp is kept as a string; a missing or unparsable value becomes
                // null and is treated as a first visit.
                val cmpTimestamp: Long? = try {
                    (ccpaStrategy.deviceStorage as DeviceStorageImpl).storage
                        .getString("ccpa_timestamp_millis", null)
                        ?.toLong()
                } catch (e: Throwable) {
                    null
                }
                val isFirstTimeVisit: Boolean = cmpTimestamp == null
                val isToShowFirstUI: Boolean = ccpaFirstLayer?.j ?: false
                val ccpaLogger: Logger = ccpaStrategy.logger as Logger

                // A settings version change shows the first layer before the opt-out state is
                // consulted.
                return if (isAnySettingsVersionChange) {
                    ccpaLogger.debug("SHOW_CMP cause: Settings version has changed", null)

                    CmpLayer.FIRST_LAYER
                } else {
                    // Only an explicit false ends here; a null value falls through to the
                    // first-visit and reshow checks.
                    if (ccpaData.c == false) return CmpLayer.NONE

                    // Substituted for the ##us_framework## placeholder in log messages; empty when
                    // the settings have none.
                    val usFramework: String = consentSettings.usFramework ?: ""

                    if (isFirstTimeVisit && isToShowFirstUI) {
                        ccpaLogger.debug(
                            "SHOW_CMP cause: [##us_framework##] The 'Show CMP on first time visit' option is enabled and it is the first initialization"
                                .formatterUSFramework(usFramework),
                            null
                        )

                        CmpLayer.FIRST_LAYER
                    } else {
                        val reshowUSFramework: Int? = ccpaFirstLayer?.k

                        // Without a reshow interval or a stored timestamp there is nothing to
                        // measure, so no layer is shown.
                        if (reshowUSFramework == null || cmpTimestamp == null) return CmpLayer.NONE

                        val reshowCmpDate = Timestamp(cmpTimestamp)
                        val todayDate: Timestamp = Timestamp()

                        // Whole days are compared. With an interval of 30 and a timestamp on day
                        // 100 since epoch, today on day 130 gives a difference of 30, still NONE.
                        // On day 131 the difference of 31 exceeds the interval and the first layer
                        // is shown.
                        if ((todayDate.daysSinceEpoch - reshowCmpDate.daysSinceEpoch) <= reshowUSFramework) CmpLayer.NONE
                        else {
                            ccpaLogger.debug(
                                "SHOW_CMP cause: [##us_framework##] The 'Reshow ##us_framework## CMP' configured time has passed"
                                    .formatterUSFramework(usFramework),
                                null
                            )

                            CmpLayer.FIRST_LAYER
                        }
                    }
                }
            }
            Variant.TCF -> {
                val tcfFacade: TcfFacade = tcf as TcfFacade
                // Each getSettings()!! throws NullPointerException if the facade holds no TCF
                // settings, so this branch requires them to be loaded.
                val settings: TCF2Settings = tcfFacade.getSettings()!!

                // When settings.X is set, every vendor from getGvlVendorDiff is checked against
                // the facade's stored vendor map. A single unknown vendor, or one with newly
                // declared values, makes this true.
                val anySelectedVendorChangedInGvl: Boolean =
                    if (!settings.X) {
                        false
                    } else {
                        val previousAcceptedVendors: List<TCFVendor> = tcfFacade.getGvlVendorDiff()

                        previousAcceptedVendors.any { anyOldVendorUnknownDeclaredOrValueChanged(tcfFacade.vendors, it) }
                    }

                val settings2: TCF2Settings = tcfFacade.getSettings()!!
                // When settings2.Y is set, this is true if any id from getGvlVendorDiff has no
                // entry in the stored vendor map.
                val anySelectedVendorMissingFromGvl: Boolean =
                    if (!settings2.Y) {
                        false
                    } else {
                        val tcfVendorsIds: List<Int> = tcfFacade.getGvlVendorDiff().map { it.d }
                        tcfVendorsIds.any { tcfFacade.vendors.containsKey(it).not() }
                    }

                val isFirstConsent: Boolean =
                    (gdprStrategy.deviceStorage as DeviceStorageImpl).getCmpTimestampMillis() == null

                val settings3: TCF2Settings = tcfFacade.getSettings()!!

                if (settings3.W) {
                    (tcfFacade.deviceStorage as DeviceStorageImpl).getResurfaceTimestampMillis()
                }

                val settings4: TCF2Settings = tcfFacade.getSettings()!!

                val settings5: TCF2Settings = tcfFacade.getSettings()!!
                // The settings value "2.2" maps to 4; any other value gives 2.
                val specVersion: Int = if (settings5.E == "2.2") 4 else 2

                // tcModel!! throws if the facade holds no TC model.
                val v2TCFVersion: Int = tcfFacade.tcModel!!.policyVersion.value

                val settings6: TCF2Settings? = tcfFacade.getSettings()
                // Skipped only when h0 is explicitly false; null settings or a null h0 still run
                // the comparison, where a null g0 counts as an empty selection. Both lists are
                // sorted before the comparison, so order is ignored but repeats count: selected
                // [9, 1] equals disclosed [1, 9].
                val isAtpListChanged: Boolean = if (settings6?.h0 == false) {
                    false
                } else {
                    val settings7: TCF2Settings? = tcfFacade.getSettings()
                    val selectedIds: List<Int> = settings7?.g0?.sorted() ?: emptyList()
                    val acString: String? = tcfFacade.additionalConsentMode.acString

                    // Ids of the providers disclosed in the stored additional consent string
                    val disclosedIds: List<Int> = (acString ?: "").removePrefix("2~")
                        .split("dv.", ".", "~")
                        .mapNotNull { it.toIntOrNull() }

                    // For "2~1.35~dv.9" the version "2~" is removed and the split yields "1", "35",
                    // "", "9". Non-numeric pieces are dropped, giving [1, 9, 35].
                    selectedIds != disclosedIds.sorted()
                }

                // Suppresses the layer entirely when policy version 2 pairs with spec version 4
                // and only the settings version changed, with no vendor changed or missing in the
                // GVL. This check wins over every reason below.
                val reResurfac: Boolean = v2TCFVersion == 2 &&
                    specVersion == 4 &&
                    isAnySettingsVersionChange &&
                    anySelectedVendorChangedInGvl.not() &&
                    anySelectedVendorMissingFromGvl.not()

                // Precedence is: suppression, then settings version change, then first consent,
                // then changed vendor. After those comes either the resurface timer and ATP list
                // check when no vendor is missing, or the missing-vendor case.
                return if (reResurfac) {
                    CmpLayer.NONE
                } else if (isAnySettingsVersionChange) {
                    tcfStrategy.logger.debug("SHOW_CMP cause: Settings version has changed", null)

                    CmpLayer.FIRST_LAYER
                } else {
                    val message: String
                    when {
                        isFirstConsent -> {
                            message = "SHOW_CMP cause: [TCF] This user has not yet provided " +
                                "consent (not even on GDPR services)"
                        }
                        anySelectedVendorChangedInGvl -> {
                            message = "SHOW_CMP cause: [TCF] The 'Resurface UI' option is " +
                                "enabled and selected vendors include undisclosed or changes in " +
                                "their declared Legal Basis"
                        }
                        // Reached when no selected vendor changed and none is missing. It returns
                        // from inside the when, so the shared log line after it is not used.
                        anySelectedVendorMissingFromGvl.not() -> {
                            val tcfStorage = tcfStrategy.deviceStorage as DeviceStorageImpl
                            val resurfaceTimestamp: Long? = tcfStorage.getResurfaceTimestampMillis()

                            // Uses settings4.W. Example: a resurface timestamp stored in January,
                            // plus 13 months, gives February of the following year, and the layer
                            // returns only when now is strictly later than that.
                            if (settings4.W && resurfaceTimestamp != null) {
                                val value = Timestamp(resurfaceTimestamp)
                                val calendar = Calendar.getInstance()
                                calendar.time = value.date.time
                                calendar.add(Calendar.MONTH, 13)

                                val reshowCMPRecord = Timestamp(calendar)
                                val now: Timestamp = Timestamp()

                                val nowMillis: Long = now.millis
                                val reshowUiMillis: Long = reshowCMPRecord.millis

                                if (nowMillis > reshowUiMillis) {
                                    tcfStrategy.logger.debug(
                                        "SHOW_CMP cause: [TCF] The 'Resurface UI' option is " +
                                            "enabled configured time has passed",
                                        null
                                    )

                                    return CmpLayer.FIRST_LAYER
                                }
                            }

                            // With no timer due, the ATP list comparison alone decides between
                            // NONE and FIRST_LAYER.
                            if (isAtpListChanged.not()) {
                                return CmpLayer.NONE
                            }

                            tcfStrategy.logger.debug(
                                "SHOW_CMP cause: [TCF] The 'Resurface ATP list' option is enabled" +
                                    " and Ad Technology Providers changed",
                                null
                            )

                            return CmpLayer.FIRST_LAYER
                        }
                        else -> {
                            // Only reached when a selected vendor is missing from the GVL, which
                            // leads to the first layer.
                            message = "SHOW_CMP cause: [TCF] The 'Resurface UI' option is enabled " +
                                "and a new vendor was added from the GVL"
                        }
                    }

                    // One debug line covers the first-consent, changed-vendor and missing-vendor
                    // cases before the shared FIRST_LAYER.
                    tcfStrategy.logger.debug(message, null)

                    CmpLayer.FIRST_LAYER
                }
            }
        }
    }

    /**
     * Treats every given service as accepted without user interaction. Each consent status is set
     * to true while its history is kept, and the list is then applied as a NON_EU_REGION action
     * with an IMPLICIT reason. The ServiceConsent objects passed in are changed in place.
     */
    fun acceptAllImplicitly(
        settingsId: String,
        services: List<ServiceConsent>
    ) {
        services.forEach { serviceConsent ->
            serviceConsent.consent = ConsentCategory(
                history = serviceConsent.consent.history,
                status = true
            )
        }

        // Runs after the statuses are set, so the facade receives consents already marked true.
        dataFacade.applyAction(
            settingsId = settingsId,
            services = services,
            action = ActionType.NON_EU_REGION,
            acceptReason = AcceptReason.IMPLICIT
        )

        val controller: ServiceHolder = settingsLegacy

        // The facade cast runs whenever interactionInAllLayers is set, regardless of hasTCF, so
        // tcf must then be a TcfFacade. Additional consent mode is refreshed only when TCF is
        // present.
        if (controller.get().interactionInAllLayers) {
            (tcf as TcfFacade).handleOptimisticAcceptAll("")
            if (controller.hasTCF()) {
                additionalConsentMode.updateAdditionalConsentMode()
            }
        }

        // Fills the ##us_framework## placeholder of the US_CCPA message; empty when unset.
        val usFramework: String = controller.get().usFramework ?: ""

        val message: String = when (variant) {
            Variant.GDPR -> {
                "GDPR | Accept all implicitly cause: It is the first initialization, the 'Display " +
                    "CMP only to EU users' option is enabled and the user is not in EU"
            }
            Variant.US_CCPA -> {
                "##us_framework## | Accept all implicitly cause: It is the first initialization"
                    .formatterUSFramework(usFramework)
            }
            Variant.TCF -> {
                "TCF | Accept all non-IAB services implicitly cause: The 'Apply GDPR only to EU " +
                    "users' option is enabled and it is the first initialization"
            }
            // A null variant produces an empty message, which is still passed to the logger.
            null -> ""
        }

        logger.debug(message, null)
    }

    /**
     * Returns true whenever the CMP is disabled. Otherwise GDPR is true only when the first-layer
     * record option is set and the first layer has not been answered. US_CCPA is always true, and
     * TCF is true unless the facade reports a decision on the second layer. The variant parameter
     * shadows the field, so the field plays no part here.
     */
    fun isConsentAllowed(
        variant: Variant,
        consentSettings: ConsentSettings,
        alreadyAnsweredFirstLayer: Boolean
    ): Boolean {
        return if (settingsOrchestrator.isCmpDisabled) {
            true
        } else {
            when (variant) {
                Variant.GDPR -> {
                    val firstLayerRecord: FirstLayerRecord? =
                        consentSettings.firstLayerRecord
                    firstLayerRecord?.dataProcessingInOtherCountriesFirstLayer == true &&
                        alreadyAnsweredFirstLayer.not()
                }
                Variant.US_CCPA -> {
                    true
                }
                // Precondition: tcf must be a TcfFacade, or the cast throws ClassCastException.
                Variant.TCF -> {
                    (tcf as TcfFacade).isDecisionOnSecondLayer().not()
                }
            }
        }
    }

    /**
     * Returns true when the vendor's id d is missing from the stored map, or when its converted
     * StorageVendor has any element in a, b or c that the stored entry lacks; removals alone
     * return false. Example: stored a [1, 2] against current a [1, 3] gives true because 3 is
     * absent, while current a [1] gives false.
     */
    private fun anyOldVendorUnknownDeclaredOrValueChanged(
        storedVendors: Map<Int, StorageVendor>,
        vendor: TCFVendor
    ): Boolean {
        val storedVendor: StorageVendor = storedVendors[vendor.d] ?: return true
        val other: StorageVendor = vendor.toStorageVendor()

        return when {
            storedVendor.a.containsAll(other.a).not() -> true
            storedVendor.b.containsAll(other.b).not() -> true
            storedVendor.c.containsAll(other.c).not() -> true
            else -> false
        }
    }

    companion object {
        /**
         * A companion value, so one fixed US_CA_ONLY mode is shared by every ConsentFlow instance.
         */
        val usRegionMode: UsRegionMode = UsRegionMode.US_CA_ONLY
    }
}
