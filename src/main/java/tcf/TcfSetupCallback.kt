/*
 * A one-argument function object run with the vendor list. It casts its argument to
 * GlobalVendorList (anything else throws ClassCastException), calls mapVendors with settings.P,
 * clears tcf.currentState, then runs next. Only failures thrown by next are caught and reported
 * through errorHandler; errors from mapVendors propagate to the caller.
 */
package tcf

import com.usercentrics.sdk.services.deviceStorage.models.StorageTCF
import com.usercentrics.sdk.v2.settings.data.TCF2Settings
import errors.ErrorDetails
import gvl.GlobalVendorList
import kotlin.jvm.internal.Lambda
import tcfservice.TcfFacade

/** Once the vendor list is in, keeps only the selected vendors and goes on with [next]. */
class TcfSetupCallback(
    @JvmField val tcf: TcfFacade,
    @JvmField val errorHandler: (ErrorDetails) -> Unit,
    @JvmField val settings: TCF2Settings,
    @JvmField val storageTcf: StorageTCF,
    @JvmField val next: () -> Any?,
) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val gvl = p1 as GlobalVendorList
        gvl.mapVendors(settings.P)
        tcf.currentState = null
        try {
            next()
        } catch (e: Throwable) {
            errorHandler(ErrorDetails("Unable to restore the stored TCF data", e))
        }
        return Unit
    }
}
