/*
 * Gives classes from seltenia, model and models extra names. A typealias creates no type, so each
 * alias and its target are interchangeable and cannot be told apart by overloads.
 */
package uimodel

// The layer model classes under the names the TCF builder uses.

typealias ButtonSettings = seltenia.ConsentAction

typealias ButtonStyles = model.ButtonCustomizations

typealias ButtonType = model.ButtonType

typealias CardDetails = seltenia.ServiceCardContent

typealias CardModel = seltenia.SelteNiaCardUI

typealias CardSection = seltenia.SelteNiaCardUISection

/**
 * Internal, so this name can be used only inside its own module.
 */
internal typealias CardSectionsContent = seltenia.CardUISectionList

typealias ConsentPolicy = seltenia.ConsentSettings

typealias ControllerIdInfo = seltenia.SelteNiaControllerIDSettings

/**
 * DetailLink, TextTarget and UrlTarget come from the models package, not from model.
 */
typealias DetailLink = models.Section

/**
 * ExtraLabels and SecondLayerHeader both name seltenia.SelteNiaHeader, so one value serves under
 * either name.
 */
typealias ExtraLabels = seltenia.SelteNiaHeader

typealias FirstLayerModel = seltenia.LayerModel

typealias HeaderModel = seltenia.LayerFirstSection

typealias LabelBundle = seltenia.LabelSet

typealias LanguageOption = seltenia.LanguageItem

typealias LanguageSelector = seltenia.HeaderExtras

typealias LinkAction = model.LinkAction

typealias LinkModel = model.LinkModel

typealias PoweredBy = seltenia.PoweredByLabel

typealias PurposeDescription = seltenia.DisclosureDetails

typealias SecondLayerHeader = seltenia.SelteNiaHeader

typealias SecondaryLabels = seltenia.LabelsHolder

typealias ServiceDetailsModel = model.ServiceContent

typealias ServiceListContent = seltenia.CategoryCardContent

typealias StorageLabels = seltenia.SettingsLabels

typealias TabModel = seltenia.LayerSection

typealias TcfItemModel = seltenia.TcfSwitchItem

typealias TextTarget = models.TextContent

typealias ToggleModel = seltenia.SwitchSettings

typealias UrlTarget = models.UrlContent

typealias VendorSectionsContent = seltenia.CardList
