package consent.ui

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import builder.ConsentBuilder
import com.usercentrics.sdk.ui.PredefinedUIResponse
import consent.adapter.ConsentFacade
import consent.adapter.G_2

/** Opens the consent banner over the activity with the ready SDK; onResponse gets the user's answer. */
object ConsentBanner {
    @JvmStatic
    fun show(activity: Activity, onResponse: (PredefinedUIResponse) -> Unit) {
        // The holder keeps the SDK as the Result of its initialisation.
        val facade = (G_2.a.b as Result<*>).getOrThrow() as ConsentFacade
        val builder = ConsentBuilder(facade, facade.application.settingsId, facade.application.consentSession.variant)
        builder.show(activity as AppCompatActivity) { reason -> onResponse(reason.response) }
    }
}
