/*
 * Lets app code open the predefined consent UI once the SDK has finished initialising, and passes
 * the user's answer back.
 */
package consent.ui

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import builder.ConsentBuilder
import com.usercentrics.sdk.ui.PredefinedUIResponse
import consent.adapter.ConsentFacade
import core.ConsentRegistry

/** Opens the consent banner over the activity with the ready SDK; onResponse gets the user's answer. */
object ConsentBanner {
    @JvmStatic
    fun show(activity: Activity, onResponse: (PredefinedUIResponse) -> Unit) {
        // The holder keeps the SDK as the Result of its initialisation.
        val facade = (ConsentRegistry.instance.result as Result<*>).getOrThrow() as ConsentFacade
        // getOrThrow rethrows the stored failure when initialisation failed. The builder gets the
        // settings id and the consent session's variant.
        val builder = ConsentBuilder(facade, facade.application.settingsId, facade.application.consentSession.variant)
        // The activity must be an AppCompatActivity, and only the response part of the builder's
        // result reaches onResponse.
        builder.show(activity as AppCompatActivity) { reason -> onResponse(reason.response) }
    }
}
