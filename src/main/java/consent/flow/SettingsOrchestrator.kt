/*
 * Second name for SdkController in the same package.
 */
package consent.flow

typealias SettingsOrchestrator = consent.flow.SdkController
