/*
 * Callback for a metadata load; onFailed's throwable is nullable, so a failure may carry no cause.
 */
package common

import java.nio.ByteBuffer

/**
 * Told once how a MetadataLoader's load ended: the emoji font's bytes, or the failure.
 */
interface LoadCallback {
    fun onLoaded(metadata: ByteBuffer)

    fun onFailed(throwable: Throwable?)
}
