/*
 * Waits first for the consent answer and then, only when AppsFlyer was started, for the campaign.
 * The 10 s bound covers only the campaign wait, not the consent wait.
 */
package app.game

import kotlinx.coroutines.withTimeoutOrNull

/**
 * The AppsFlyer data sent with the install check, once the consent SDK has answered about AppsFlyer:
 * the campaign of the conversion data once AppsFlyer runs, "" when it was not started for want of
 * consent or has not answered within 10 s.
 */
suspend fun awaitAppsFlyerData(provider: SessionHolder): String {
    return if (provider.answered.await()) withTimeoutOrNull(10_000L) { provider.campaign.await() } ?: "" else ""
}
