/*
 * Makes threads that all share one fixed name, for background work.
 */
package emoji

import android.os.Process
import java.util.concurrent.ThreadFactory

/**
 * Threads named name that run at background priority.
 */
class NamedThreadFactory(private val name: String) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread = Thread({
        // The priority is set inside the new thread because setThreadPriority applies to the
        // calling thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
        runnable.run()
    }, name)
}
