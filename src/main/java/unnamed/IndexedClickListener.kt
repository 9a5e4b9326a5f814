package unnamed

/** The click listener whose index picks the action. */
typealias IndexedClickListener = ClickHandler
