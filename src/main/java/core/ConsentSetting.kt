/*
 * Core-package name for the SDK component container.
 */
package core

typealias ConsentSetting = app.setup.SdkComponents
