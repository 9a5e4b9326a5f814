package ui.overlay

/** A layer view, as the dialog's dismissal looks up its close button. */
typealias t0_2 = android.view.ViewGroup
