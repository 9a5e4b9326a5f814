/*
 * Core-package name for the predefined UI's response type.
 */
package core

typealias ConsentResult = com.usercentrics.sdk.ui.PredefinedUIResponse
