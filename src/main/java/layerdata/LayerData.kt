package layerdata

import seltenia.LayerResult

/** A built layer with the controller id and the options it was loaded under. */
class LayerData(@JvmField val controllerId: String, @JvmField val options: Any?, @JvmField val layer: LayerResult)
