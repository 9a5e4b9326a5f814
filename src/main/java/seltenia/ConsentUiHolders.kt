/*
 * Carries a banner request and the SDK parts it needs into the UI layer. A MutableConsentHolder is
 * paired with optional UiCoreDependencies in a ServiceHolderUi, while UiDependencies holds state
 * shared by all banner views and ButtonsConfig the toggle colours. UiDependencies is a single
 * process-wide object, so a later banner replaces whatever an earlier one stored.
 */
package seltenia

import android.content.Context
import app.activity.ConsentHandler
import app.logging.ConsoleLogger
import app.setup.SdkComponents
import config.LogLevel
import core.ValueHolder
import viewdata.ViewData

/**
 * A banner request: the context it is shown from, its view data, the facade holder (facade,
 * variant, settings id) and the handler whose delegate takes a language change.
 */
class MutableConsentHolder(
    @JvmField val context: Context,
    @JvmField val viewData: ViewData,
    @JvmField val sdkHolder: ValueHolder,
    @JvmField val handler: ConsentHandler
)

/** A banner request with the SDK's dependencies the UI takes over. */
class ServiceHolderUi(@JvmField val uiHolder: MutableConsentHolder, @JvmField val dependencies: UiCoreDependencies?)

/** The log level and the components the cookie information is loaded with. */
class UiCoreDependencies(@JvmField val logLevel: LogLevel, @JvmField val cookieInformationService: SdkComponents)

/** What the banner views share, set each time a banner is built with dependencies. */
object UiDependencies {
    /**
     * All four fields start null and are plain mutable fields, so readers must null-check them
     * until a banner has set them.
     */
    @JvmField var logger: ConsoleLogger? = null
    @JvmField var cookieInformationService: SdkComponents? = null
    @JvmField var analyticsManager: ConsentHandler? = null
    @JvmField var ariaLabels: SelteNiaHeader? = null
}

/** The toggle colours: background and icon for the on, off and disabled states. */
class ButtonsConfig(
    @JvmField val activeBackground: Int,
    @JvmField val inactiveBackground: Int,
    @JvmField val disabledBackground: Int,
    @JvmField val activeIcon: Int,
    @JvmField val inactiveIcon: Int,
    @JvmField val disabledIcon: Int
)
