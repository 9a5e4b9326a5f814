// Stand-in for the consent SDK's class: the banner's shared state, reset when it closes.
package banner

import kotlinx.coroutines.flow.MutableStateFlow

object BannerState {
    @JvmField var b: Any? = null
    @JvmField var c: Any? = null
    // What the banner shows now
    @JvmField var content: MutableStateFlow<BannerContent> = MutableStateFlow(BannerContent.d)
}
