package app.startup

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import common.LoadCallback
import emoji.LoaderRunnable
import emoji.MetadataLoader
import emoji.NamedThreadFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.net.URLDecoder
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume

/**
 * Loader that runs its work on a private executor with at most one thread; fetchParam reads
 * query-style pairs from the Play install referrer.
 */
class AsyncStartupInitializer(context: Context, mode: Int) : MetadataLoader {

    // Mode 1 keeps the application context, every other mode keeps the given context.
    val context: Context = when (mode) {
        1 -> context.applicationContext
        else -> context
    }

    /**
     * Returns the value for matrixParam, or "" when it or the install referrer is absent. Decoding runs
     * before splitting, so encoded '&' or '=' also act as separators. An entry without '=' is that
     * key with an empty value, and a later duplicate key overwrites an earlier one.
     */
    suspend fun fetchParam(matrixParam: String): String {
        val rawQuery: String = withContext(Dispatchers.IO) {
            installReferrer()
        }
        if (rawQuery.isEmpty()) return ""

        val decoded: String = withContext(Dispatchers.IO) {
            URLDecoder.decode(rawQuery, "UTF-8")
        }

        val params: MutableMap<String, String> = java.util.LinkedHashMap()
        decoded.split("&").forEach { entry: String ->
            val keyValue = entry.split("=", limit = 2)
            val key = keyValue[0]
            val value = keyValue.getOrElse(1) { "" }
            params.put(key, value)
        }

        val paramValue: String = params.get(matrixParam) ?: ""
        return paramValue
    }

    // The referrer Play recorded for this install, e.g. "utm_source=google-play&utm_medium=organic".
    private suspend fun installReferrer(): String = suspendCancellableCoroutine { continuation ->
        val client = InstallReferrerClient.newBuilder(context).build()
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                val referrer = if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    runCatching { client.installReferrer.installReferrer }.getOrNull() ?: ""
                } else ""
                client.endConnection()
                if (continuation.isActive) continuation.resume(referrer)
            }

            override fun onInstallReferrerServiceDisconnected() {
                if (continuation.isActive) continuation.resume("")
            }
        })
    }

    override fun initialize(callback: LoadCallback) {
        val threadFactory: ThreadFactory = NamedThreadFactory("EmojiCompatInitializer")
        // Core size 0 with core timeout allowed means the single worker exits after 15 idle
        // seconds. The unbounded deque queues any further tasks behind it.
        val executor: ThreadPoolExecutor =
            ThreadPoolExecutor(
                0,
                1,
                15,
                TimeUnit.SECONDS,
                LinkedBlockingDeque(),
                threadFactory
            )
        executor.allowCoreThreadTimeOut(true)
        executor.execute(
            LoaderRunnable(this, callback, executor, 0)
        )
    }
}
