package app.game

/**
 * The AppsFlyer data sent with the install check: the campaign of the conversion data once
 * AppsFlyer runs, "" when it was not started for want of consent.
 */
suspend fun AppsFlyerInit(provider: SessionHolder): String {
    return if (provider.started) provider.campaign.await() else ""
}
