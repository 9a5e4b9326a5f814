/*
 * Each invoke converts 16 to pixels with CoroutineUtils.toPx for target, which is cast to
 * ConsentContainer.
 */
package popup

import app.util.CoroutineUtils
import banner.ConsentContainer

/** The default margin around a popup layer, 16dp in pixels, for the container in target. */
class ViewLambda(val kind: Int, val target: Any?) : () -> Any? {
    override fun invoke(): Any? = CoroutineUtils.toPx((target as ConsentContainer).ownerContext, 16)
}
