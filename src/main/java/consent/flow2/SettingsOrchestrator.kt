package consent.flow2

typealias SettingsOrchestrator = consent.flow2.SdkController
