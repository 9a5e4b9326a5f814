// Stand-in for the consent SDK's class: the banner's state while it shows, its dismiss callback and its dialog.
package A2

class e_2 {
    // Called once with the reason the banner closed
    @JvmField var c: Any? = null
    // The dialog showing the banner
    @JvmField var d_2: Any? = null
}
