/*
 * Bridges AppsFlyer's callbacks to coroutines through two CompletableDeferreds that
 * awaitAppsFlyerData waits on. invoke marks the consent answer true before starting the SDK. It
 * then initialises AppsFlyer with a ConsentHandler whose callback completes campaign, and starts
 * it with the application context. complete keeps only the first value, so a second invoke or a
 * repeated callback cannot change either result.
 */
package app.game

import android.app.Activity
import android.content.Context
import app.activity.ConsentHandler
import com.appsflyer.AppsFlyerLib
import kotlinx.coroutines.CompletableDeferred

/**
 * AppsFlyer's session for this install. Invoking it starts AppsFlyer, which is only done once
 * ConsentHandler.requireAppsFlyerConsent finds the user's consent for it; [answered] is completed
 * once the consent SDK has answered about AppsFlyer (true when it was started), [campaign] with the
 * campaign of the conversion data ("" on failure).
 */
class SessionHolder(activity: Activity) : Function0<Unit> {
    val context: Context = activity.applicationContext
    @JvmField val campaign = CompletableDeferred<String>()
    @JvmField val answered = CompletableDeferred<Boolean>()

    override fun invoke() {
        answered.complete(true)
        val onCampaign: (String) -> Unit = { campaign.complete(it) }
        AppsFlyerLib.getInstance().init(DEV_KEY, ConsentHandler(onCampaign), context)
        AppsFlyerLib.getInstance().start(context)
    }

    companion object {
        const val DEV_KEY = "APPSFLYER_DEV_KEY"
    }
}
