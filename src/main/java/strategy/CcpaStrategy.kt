package strategy

/** What the banner's links are opened with: the context of the layer. */
class CcpaStrategy(@JvmField val context: Any)
