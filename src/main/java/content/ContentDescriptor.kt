package content

/** What a card shows in its header: its main switch. */
typealias ContentDescriptor = components.ToggleEntry
