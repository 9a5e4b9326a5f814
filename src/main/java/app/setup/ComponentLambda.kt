/*
 * Builds the two dependencies that need the components object itself; any kind other than 1 gives
 * the controller. context plays no part in invoke, and the logger prints each line with println.
 */
package app.setup

import android.content.Context
import logging.ConsoleLogger
import consent.flow.SdkController
import kotlin.jvm.internal.Lambda

// Kind 1 builds the logger at the options' level, kind 0 the controller that sets the language
// and drives the settings' load.
class ComponentLambda(@JvmField val components: SdkComponents, @JvmField val context: Context, @JvmField val kind: Int) : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? = when (kind) {
        1 -> ConsoleLogger(components.options.e) { println(it) }
        else -> SdkController(components)
    }
}
