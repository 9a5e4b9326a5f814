package tcf

/** The layer's button texts, as the banner's label set carries them. */
typealias TcfSettingsData = buttonlabels.ButtonLabels
