/*
 * Gathers install attribution inputs and passes them to fetchUserCheck on Dispatchers.IO. These
 * inputs are the package name, AppsFlyer UID, advertising id, AppsFlyer data, two UTM parameters
 * and the first-install time. The advertising id and AppsFlyer data are fetched on IO, while the
 * UTM reads run in the caller's context. fetchPrivacyPolicy asks ConsentHandler to gate AppsFlyer
 * on consent before running the caller's load step. isNetworkAvailable reads connectivity through
 * installDao's context.
 */
package app.game

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.appcompat.app.AppCompatActivity
import app.activity.ConsentHandler
import app.activity.RouteGroup
import app.startup.AsyncStartupInitializer
import app.util.CoroutineUtils
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class AttributionTracker(private val activity: Activity) {

    private val appsFlyerProvider = SessionHolder(activity)
    private val adIdHelper = AsyncStartupInitializer(activity, 3)
    private val installDao = DatabaseSession(activity)
    val navFromActivity = RouteGroup().apply { host = activity }
    /**
     * The cast throws ClassCastException when the activity is not an AppCompatActivity, so
     * construction fails for plain activities.
     */
    val navFromHost     = RouteGroup().apply { host = activity as AppCompatActivity }

    private val utmReader = AsyncStartupInitializer(activity, 2)

    suspend fun fetchInstallParams(): JSONObject {
        val packageId   = activity.packageName
        // A null UID becomes an empty string.
        val afId        = AppsFlyerLib.getInstance().getAppsFlyerUID(appsFlyerProvider.context) ?: ""

        // A zeroed advertising id is reported as empty
        val adId = withContext(Dispatchers.IO) {
            try {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(adIdHelper.context)
                val rawAdId = info.id ?: ""
                // For example, an id of 00000000-0000-0000-0000-000000000000 gives "", and any
                // other id passes through unchanged.
                if (rawAdId.startsWith("00000000-0")) "" else rawAdId
            } catch (e: Exception) {
                // Any exception is logged and yields an empty id, so the install check still runs.
                CoroutineUtils.log("advertising id fetch failed: $e")
                ""
            }
        }

        val afRaw       = withContext(Dispatchers.IO) { awaitAppsFlyerData(appsFlyerProvider) }

        val utmSource   = utmReader.fetchParam("utm_source")
        val utmMedium   = utmReader.fetchParam("utm_medium")

        val pm = activity.packageManager
        val info = pm.getPackageInfo(activity.packageName, android.content.pm.PackageManager.GET_META_DATA)
        // Time of first install in epoch milliseconds, as a decimal string.
        val stringExtra = info.firstInstallTime.toString()

        return withContext(Dispatchers.IO) {
            fetchUserCheck(installDao, packageId, adId, afRaw, utmSource, utmMedium, afId, stringExtra)
        }
    }

    /**
     * Starts AppsFlyer once requireAppsFlyerConsent finds the user's consent for it, and runs the
     * install check (onLoad), whose AppsFlyer data waits for the consent SDK's answer.
     */
    fun fetchPrivacyPolicy(onMenu: () -> Any, onLoad: () -> Any) {
        ConsentHandler(activity).requireAppsFlyerConsent(null, appsFlyerProvider)
        // onLoad is called synchronously, as soon as requireAppsFlyerConsent returns.
        onLoad()
    }

    fun isNetworkAvailable(): Boolean {
        // A null ConnectivityManager or a missing active network makes the result false.
        val connectivityManager = (installDao.content as Context).getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val capabilities = connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
        // This tests only the declared INTERNET capability, not whether connectivity was
        // validated.
        return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    companion object {
        /**
         * The field is mutable and nullable, so callers must check it for null before use.
         */
        @JvmField var instance: AttributionTracker? = null
    }
}
