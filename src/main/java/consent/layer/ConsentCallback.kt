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
) : Runnable {
    override fun run() {
        callback(ViewData(result, settings))
    }
}
