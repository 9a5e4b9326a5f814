package appcontext

import android.content.Context
import android.os.Build
import kotlin.jvm.internal.Lambda
import useragent.UserAgentInfo

// Kind 2 gives the application context, kind 1 who calls the consent API: the platform, this
// SDK's version and the app's version.
class ContextProvider(@JvmField val context: Context, @JvmField val kind: Int) : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? = when (kind) {
        2 -> context.applicationContext
        else -> {
            val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
            UserAgentInfo("Android " + Build.VERSION.RELEASE, SDK_VERSION, appVersion)
        }
    }

    companion object {
        const val SDK_VERSION = "1.0.0"
    }
}
