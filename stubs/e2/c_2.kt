// Stand-in for the consent SDK's class: the banner's shared state, reset when it closes.
package e2

import kotlinx.coroutines.flow.MutableStateFlow

object c_2 {
    @JvmField var b: Any? = null
    @JvmField var c: Any? = null
    // What the banner shows now
    @JvmField var e: MutableStateFlow<b_2> = MutableStateFlow(b_2.d)
}
