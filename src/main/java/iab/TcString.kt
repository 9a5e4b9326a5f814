package iab

import com.iabtcf.decoder.TCString
import com.iabtcf.encoder.TCStringEncoder
import com.iabtcf.utils.BitSetIntIterable
import java.time.Instant
import java.util.Locale

/** The TC model as an IAB TC string (version 2, core segment), through the IAB's own codec. */
object TcString {
    fun encode(model: TcfConfig): String {
        val now = Instant.now()
        // Created stays the time of the first string; each encoding is an update.
        val created = model.created ?: now
        model.created = created
        return TCStringEncoder.newBuilder()
            .version(2)
            .created(created)
            .lastUpdated(now)
            .consentLanguage(model.vendorList.loader.language.uppercase(Locale.ROOT))
            .vendorListVersion(model.vendorList.listVersion ?: 0)
            .tcfPolicyVersion(model.policyVersion.value)
            .isServiceSpecific(model.isServiceSpecific)
            .purposeOneTreatment(model.purposeOneTreatment)
            .publisherCC(model.publisherCountryCode)
            .addPurposesConsent(bits(model.purposeConsents))
            .addPurposesLITransparency(bits(model.purposeLegitimateInterests))
            .addSpecialFeatureOptIns(bits(model.specialFeatureOptins))
            .addVendorConsent(bits(model.vendorConsents))
            .addVendorLegitimateInterest(bits(model.vendorLegitimateInterests))
            .encode()
    }

    fun decode(tcString: String, model: TcfConfig): TcfConfig {
        val decoded = TCString.decode(tcString)
        model.created = decoded.created
        model.policyVersion.value = decoded.tcfPolicyVersion
        model.isServiceSpecific = decoded.isServiceSpecific
        model.purposeOneTreatment = decoded.purposeOneTreatment
        model.publisherCountryCode = decoded.publisherCC
        model.purposeConsents = VendorVector(decoded.purposesConsent.toSet())
        model.purposeLegitimateInterests = VendorVector(decoded.purposesLITransparency.toSet())
        model.specialFeatureOptins = VendorVector(decoded.specialFeatureOptIns.toSet())
        model.vendorConsents = VendorVector(decoded.vendorConsent.toSet())
        model.vendorLegitimateInterests = VendorVector(decoded.vendorLegitimateInterest.toSet())
        return model
    }

    private fun bits(vector: VendorVector) = BitSetIntIterable.from(vector.ids)
}
