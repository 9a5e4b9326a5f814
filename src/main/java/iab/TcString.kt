package iab

import android.util.Base64

/**
 * Stand-in for the IAB TC string codec: the IAB bit encoding is not rebuilt. The string holds the
 * fields the SDK reads back, as "key=ids" pairs joined by "&", Base64 (URL-safe) encoded.
 */
object TcString {
    fun encode(model: TcfConfig): String {
        val fields = listOf(
            "v" to listOf(model.policyVersion.value),
            "gvl" to listOf(model.vendorList.listVersion ?: 0),
            "vc" to model.vendorConsents.ids.toList(),
            "vli" to model.vendorLegitimateInterests.ids.toList(),
            "pc" to model.purposeConsents.ids.toList(),
            "pli" to model.purposeLegitimateInterests.ids.toList(),
            "sf" to model.specialFeatureOptins.ids.toList(),
        )
        val text = fields.joinToString("&") { (key, ids) -> key + "=" + ids.joinToString(".") } +
            "&cc=" + model.publisherCountryCode
        return Base64.encodeToString(text.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    fun decode(tcString: String, model: TcfConfig): TcfConfig {
        val text = String(Base64.decode(tcString, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP))
        val fields = text.split("&").associate { it.substringBefore("=") to it.substringAfter("=", "") }
        fun ids(key: String) = VendorVector((fields[key] ?: "").split(".").mapNotNull { it.toIntOrNull() })
        model.policyVersion.value = fields["v"]?.toIntOrNull() ?: throw IllegalArgumentException("Invalid TC string")
        model.vendorConsents = ids("vc")
        model.vendorLegitimateInterests = ids("vli")
        model.purposeConsents = ids("pc")
        model.purposeLegitimateInterests = ids("pli")
        model.specialFeatureOptins = ids("sf")
        fields["cc"]?.let { model.publisherCountryCode = it }
        return model
    }
}
