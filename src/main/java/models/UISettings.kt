/*
 * Exposes uimodel.UiSettings under the models package name UISettings.
 */
package models

typealias UISettings = uimodel.UiSettings
