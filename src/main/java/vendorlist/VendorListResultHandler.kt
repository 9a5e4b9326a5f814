/*
 * A one-argument callback that takes a Response, decodes its body as a VendorList with the
 * loader's parser, and passes the result on. It returns Unit whatever onLoaded returns, and any
 * other argument fails the cast.
 */
package vendorlist

import com.usercentrics.tcf.core.model.gvl.VendorList
import kotlin.jvm.internal.Lambda
import app.activity.Response

/** Decodes the fetched vendor list and hands it to [onLoaded]. */
class VendorListResultHandler(
    @JvmField val onLoaded: (Any?) -> Any?,
    @JvmField val loader: VendorListSource,
    @JvmField val kind: Int,
) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val response = p1 as Response
        onLoaded(loader.jsonParser.decode(VendorList.serializer(), response.body))
        return Unit
    }
}
