package consent.layer

/** Hands the built layers, with the settings they came from, to the banner's callback (TcfSettingsTask kind 0). */
internal typealias ConsentCallback = TcfSettingsTask
