// Stand-in for the consent SDK's class: the banner's state while it shows, its dismiss callback and its dialog.
package banner

class DialogState {
    // Called once with the reason the banner closed
    @JvmField var onDismiss: Any? = null
    // The dialog showing the banner
    @JvmField var dialog: Any? = null
}
