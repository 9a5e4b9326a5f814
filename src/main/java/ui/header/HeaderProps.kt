package ui.header

import consent.ui.ConsentLayerController
import mediator.SecondLayerHeader
import settings.HeaderLabels
import theme.Theme

/** What the second layer's header shows. */
class HeaderProps internal constructor(
    @JvmField val settings: SecondLayerHeader,
    @JvmField val fullscreen: Boolean,
    @JvmField val labels: HeaderLabels,
    @JvmField val theme: Theme,
    internal val controller: ConsentLayerController
)
