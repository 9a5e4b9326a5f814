/*
 * getTcf2Settings defaults to getSettings, so implementations need override only getSettings.
 */
package tcfservice

import com.usercentrics.sdk.v2.settings.data.TCF2Settings

/** What the SDK's facade reads of the TCF service. */
interface TcfApi {
    fun getSettings(): TCF2Settings?

    fun shouldDenyByDefault(): Boolean

    fun getTcf2Settings(): TCF2Settings? = getSettings()
}
