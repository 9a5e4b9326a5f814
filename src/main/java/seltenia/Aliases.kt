/*
 * Being aliases, these names are the very same types as their targets, so values pass between both
 * names without conversion.
 */
package seltenia

// The layer model classes under the other names the builders use.

typealias CardUI = SelteNiaCardUI

typealias CardUISection = SelteNiaCardUISection

typealias DependantSwitchSettings = SelteNiaDependantSwitchSettings

typealias CardContent = ServiceCardContent

typealias ControllerIDSettings = SelteNiaControllerIDSettings

typealias ServiceList = SelteNiaHeader

typealias ConsentTag = models.Section

typealias ServiceItem = model.ServiceContent
