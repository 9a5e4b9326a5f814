package ui.footer

import consent.ui.ConsentLayerController
import legal.Links
import seltenia.CmpSettings

/** What the second layer's footer shows; its buttons act through the controller. */
class FooterProps internal constructor(
    @JvmField val settings: CmpSettings,
    @JvmField val links: Links,
    internal val controller: ConsentLayerController
)
