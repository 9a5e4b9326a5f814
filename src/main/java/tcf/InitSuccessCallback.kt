/*
 * A zero-argument function object. When invoked, it continues setup by handing locale, callback
 * and errorHandler to controller.initializeLanguage, then returns Unit. The same arguments are
 * passed on every call.
 */
package tcf

import consent.flow.SdkController
import errors.ErrorDetails
import facade.ReadyCallback
import kotlin.jvm.internal.Lambda
import legacy.ServiceHolder

/** After the TCF part is set up, initialisation goes on with the language. */
class InitSuccessCallback(
    @JvmField val settings: ServiceHolder,
    @JvmField val controller: SdkController,
    @JvmField val locale: String,
    @JvmField val callback: ReadyCallback,
    @JvmField val errorHandler: (ErrorDetails) -> Unit,
) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? {
        controller.initializeLanguage(locale, callback, errorHandler)
        return Unit
    }
}
