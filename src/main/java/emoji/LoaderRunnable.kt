/*
 * Fetches the emoji font through the platform font provider and hands it to a load callback as a
 * read-only memory-mapped buffer. run is the only entry point: loadFont finds a system provider
 * that answers the emoji-font intent, asks it for the font using the provider's own signatures,
 * and maps the returned file.
 */
package emoji

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import app.startup.AsyncStartupInitializer
import common.LoadCallback
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.util.concurrent.ThreadPoolExecutor

/**
 * Kind 0 (the only one) loads the emoji font from the device's emoji font provider, reports to
 * callback and then shuts the loader's executor down, whatever the outcome.
 */
class LoaderRunnable(
    private val loader: AsyncStartupInitializer,
    private val callback: LoadCallback,
    private val executor: ThreadPoolExecutor,
    @JvmField val kind: Int
) : Runnable {
    override fun run() {
        try {
            // An exception thrown by onLoaded is also caught here, so onFailed can follow
            // onLoaded.
            callback.onLoaded(loadFont(loader.context))
        } catch (t: Throwable) {
            callback.onFailed(t)
        } finally {
            // The executor is shut down after this single load, so it accepts no further tasks.
            executor.shutdown()
        }
    }

    private fun loadFont(context: Context): ByteBuffer {
        val packageManager = context.packageManager
        // Only a provider that comes with the system is trusted.
        val provider = packageManager.queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
            .mapNotNull { it.providerInfo }
            .firstOrNull { it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0 }
            ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
        // The provider package's signing certificates become the single certificate set of the
        // font request.
        @Suppress("DEPRECATION")
        val signatures = packageManager.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES)
            .signatures.orEmpty().map { it.toByteArray() }
        val request = FontRequest(provider.authority, provider.packageName, "emojicompat-emoji-font", listOf(signatures))
        val result = FontsContractCompat.fetchFonts(context, null, request)
        val font = result.fonts.orEmpty().firstOrNull()
        // A non-OK status, a missing font or a non-zero font result code each ends the load with
        // an exception.
        if (result.statusCode != FontsContractCompat.FontFamilyResult.STATUS_OK || font == null || font.resultCode != 0) {
            throw RuntimeException("fetchFonts failed (" + result.statusCode + ")")
        }
        val descriptor = context.contentResolver.openFileDescriptor(font.uri, "r")
            ?: throw RuntimeException("Unable to open the emoji font")
        // Both use blocks close the descriptor and the channel on return, and the mapped buffer
        // stays usable after its channel is closed.
        descriptor.use {
            FileInputStream(it.fileDescriptor).channel.use { channel ->
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size())
            }
        }
    }
}
