package consent.layer

import seltenia.ConsentSettings
import seltenia.LayerResult
import viewdata.ViewData

/** Hands the built layers, with the settings they came from, to the banner's callback. */
class ConsentCallback(
    val callback: (Any?) -> Unit,
    val settings: ConsentSettings,
    val loader: ConsentSdkLoader,
    val result: LayerResult,
    val kind: Int
) : () -> Any? {
    override fun invoke(): Any? {
        callback(ViewData(result, settings))
        return Unit
    }
}
