package viewdata

import seltenia.ConsentSettings
import seltenia.LayerResult

/** The built layers of a banner and the settings they were built from. */
class ViewData(@JvmField val layer: LayerResult, @JvmField val settings: ConsentSettings)
