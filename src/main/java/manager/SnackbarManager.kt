package manager

import android.os.Handler
import android.os.Looper
import android.os.Message
import snackbar.SnackbarRecord

/**
 * Shows one snackbar at a time: snackbarToShow is the one on screen, nextSnackbarRecord the one
 * waiting. A shown snackbar is dismissed when its duration runs out (-1 short, 0 long, -2 never,
 * more than 0 that many ms). Callers hold lock while they touch the records.
 */
class SnackbarManager private constructor() {
    @JvmField val lock = Any()
    @JvmField var snackbarToShow: Any? = null
    @JvmField var nextSnackbarRecord: Any? = null
    @JvmField val handler: Any = Handler(Looper.getMainLooper()) { message ->
        if (message.what == MSG_TIMEOUT) {
            handleTimeout(message.obj as SnackbarRecord)
            true
        } else {
            false
        }
    }

    /** What the manager asks of a snackbar. */
    interface Callback {
        fun show()
        fun dismiss(event: Int)
    }

    fun isCurrent(callback: Callback?): Boolean {
        val current = snackbarToShow as SnackbarRecord?
        return callback != null && current != null && current.callback.get() === callback
    }

    fun scheduleTimeoutLocked(record: SnackbarRecord) {
        if (record.duration == -2) return
        val durationMs = when {
            record.duration > 0 -> record.duration
            record.duration == -1 -> SHORT_DURATION_MS
            else -> LONG_DURATION_MS
        }
        val timeoutHandler = handler as Handler
        timeoutHandler.removeCallbacksAndMessages(record)
        timeoutHandler.sendMessageDelayed(Message.obtain(timeoutHandler, MSG_TIMEOUT, record), durationMs.toLong())
    }

    /** Asks the record's snackbar to go; false when that snackbar no longer exists. */
    fun cancelSnackbarLocked(record: SnackbarRecord, event: Int): Boolean {
        val callback = record.callback.get() ?: return false
        (handler as Handler).removeCallbacksAndMessages(record)
        callback.dismiss(event)
        return true
    }

    fun showNextSnackbarLocked() {
        val next = nextSnackbarRecord as SnackbarRecord? ?: return
        snackbarToShow = next
        nextSnackbarRecord = null
        val callback = next.callback.get()
        if (callback != null) {
            callback.show()
        } else {
            snackbarToShow = null
        }
    }

    /** A snackbar is on screen: its timeout starts. */
    fun onShown(callback: Callback) {
        synchronized(lock) {
            if (isCurrent(callback)) scheduleTimeoutLocked(snackbarToShow as SnackbarRecord)
        }
    }

    /** A snackbar is gone: the waiting one, if any, is shown. */
    fun onDismissed(callback: Callback) {
        synchronized(lock) {
            if (isCurrent(callback)) {
                snackbarToShow = null
                if (nextSnackbarRecord != null) showNextSnackbarLocked()
            }
        }
    }

    private fun handleTimeout(record: SnackbarRecord) {
        synchronized(lock) {
            if (snackbarToShow === record || nextSnackbarRecord === record) {
                cancelSnackbarLocked(record, EVENT_TIMEOUT)
            }
        }
    }

    companion object {
        private const val MSG_TIMEOUT = 0
        private const val EVENT_TIMEOUT = 2
        private const val SHORT_DURATION_MS = 1500
        private const val LONG_DURATION_MS = 2750
        private var instance: SnackbarManager? = null

        @JvmStatic
        fun getInstance(): SnackbarManager {
            return instance ?: SnackbarManager().also { instance = it }
        }
    }
}
