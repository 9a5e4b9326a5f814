/*
 * Starts and tracks the SDK's initialisation. Assigning components, as initialize does, starts a
 * run: a new ConsentFacade fetches settings on the network scope while a lifecycle timer limits
 * how long that may take. Each outcome reaches instance only if that run's components are still
 * the current ones, so a run that was replaced cannot overwrite a newer result.
 */
package core

import android.content.Context
import app.lifecycle.LifecycleTimer
import app.setup.SdkComponents
import com.usercentrics.sdk.UsercentricsOptions
import consent.adapter.ConsentFacade
import consent.adapter.InstanceHolder
import errors.SdkException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The SDK's entry: whether it was initialised, the instance with the callbacks waiting for it,
 * and the components it is built from.
 */
object ConsentRegistry {
    @JvmField var initialized: Boolean = false
    @JvmField val instance: InstanceHolder = InstanceHolder()

    // Each new set of components starts a fresh initialisation from it.
    var components: SdkComponents? = null
        set(value) {
            field = value
            // Setting null clears the components without starting anything.
            if (value != null) start(value)
        }

    fun initialize(options: UsercentricsOptions, context: Context) {
        initialized = true
        components = SdkComponents(options, context)
    }

    private fun start(started: SdkComponents) {
        // Clearing the old result marks the SDK as not ready until this run reports.
        instance.result = null
        val facade = ConsentFacade(started, started.options)
        // The timeout in milliseconds is read from the httpClient component's lazy value.
        val timeoutMillis = started.httpClient.value as Long
        (started.scope.value as LifecycleTimer).start(timeoutMillis) {
            // Example: with 10000 ms and no outcome in time, the instance fails with "The SDK was
            // not ready within 10000 ms".
            if (components === started) instance.ready(Result.failure(SdkException("The SDK was not ready within $timeoutMillis ms", null)))
        }
        // An error thrown on the way, such as stored data that cannot be migrated, ends the
        // initialisation with its message, which names the failing step.
        val onError = CoroutineExceptionHandler { _, error ->
            started.cancelTimer()
            if (components === started) instance.ready(Result.failure(error as? SdkException ?: SdkException(error.message ?: "$error", error)))
        }
        (started.network.value as CoroutineScope).launch(onError) {
            facade.fetchSettings(false, {
                started.cancelTimer()
                // Success stops the timer and hands the facade to DispatchTask kind 10 instead of
                // calling ready directly.
                if (components === started) consent.DispatchTask(null, 10, facade).invoke()
            }, { error ->
                started.cancelTimer()
                if (components === started) instance.ready(Result.failure(error))
            })
        }
    }
}
