package app.game

import R3.C_2
import R3.K_2
import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.activity.RouteGroup
import app.startup.AsyncStartupInitializer
import app.util.CoroutineUtils
import com.appsflyer.AppsFlyerLib

class AttributionTracker(private val activity: Activity) {

    private val appsFlyerProvider = SessionHolder(activity)
    private val adIdHelper = AsyncStartupInitializer(activity, 3)
    private val installDao = DatabaseSession(activity)
    val navFromActivity = RouteGroup().apply { host = activity }
    val navFromHost     = RouteGroup().apply { host = activity as f.i_2 }

    private val utmReader = AsyncStartupInitializer(activity, 2)

    suspend fun fetchInstallParams(): UserCheckFacade? {
        val packageId   = activity.packageName
        // A missing AppsFlyer UID is sent as an empty string.
        val afId        = AppsFlyerLib.getInstance().getAppsFlyerUID(appsFlyerProvider.context) ?: ""

        // A zeroed advertising id is reported as empty
        val adId = C_2.n(K_2.b) {
            try {
                val info = x0.a_2.a(adIdHelper.context)
                val rawAdId = info.c ?: ""
                // Any id beginning with this all-zero prefix is treated as zeroed.
                if (rawAdId.startsWith("00000000-0")) "" else rawAdId
            } catch (e: Exception) {
                CoroutineUtils.log("advertising id fetch failed: $e")
                ""
            }
        }

        val afRaw       = C_2.n(K_2.b) { AppsFlyerInit(appsFlyerProvider) }

        val utmSource   = utmReader.fetchParam("utm_source")
        val utmMedium   = utmReader.fetchParam("utm_medium")

        val pm = activity.packageManager
        val info = pm.getPackageInfo(activity.packageName, android.content.pm.PackageManager.GET_META_DATA)
        // The first install time is in milliseconds since the epoch and is passed on as text.
        val stringExtra = info.firstInstallTime.toString()

        return C_2.n(K_2.b) {
            UserCheckFetcher(installDao, packageId, adId, afRaw, utmSource, utmMedium, afId, stringExtra)
        }
    }

    /**
     * Returns false when there is no connectivity service, no active network or no capabilities.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = (installDao.content as Context).getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val capabilities = connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
        // This checks only that the network declares internet capability, not that it has been
        // validated.
        return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    companion object {
        private var instance: AttributionTracker? = null
    }
}
