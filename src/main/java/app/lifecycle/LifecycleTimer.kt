/*
 * start replaces any earlier timer with a new daemon Timer that runs onTimeout once after the
 * delay; a daemon thread does not keep the process alive.
 */
package app.lifecycle

import java.util.Timer
import kotlin.concurrent.schedule

/**
 * Fails the SDK's initialisation when it is not ready within the timeout; cancelling the timer
 * stops that.
 */
class LifecycleTimer {
    @JvmField var timer: Timer? = null

    fun start(timeoutMillis: Long, onTimeout: () -> Unit) {
        timer?.cancel()
        timer = Timer("sdk-init-timeout", true).apply { schedule(timeoutMillis) { onTimeout() } }
    }
}
