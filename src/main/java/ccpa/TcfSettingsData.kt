package ccpa

typealias TcfSettingsData = buttonlabels.ButtonLabels
