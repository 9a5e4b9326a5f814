package consent.adapter

import android.content.Context
import app.lifecycle.LifecycleTimer
import app.setup.SdkComponents
import com.usercentrics.sdk.UsercentricsOptions
import errors.SdkException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The SDK's entry: b tells whether it was initialised, a holds the instance and the callbacks
 * waiting for it, c the components it is built from.
 */
object G_2 {
    @JvmField var b: Boolean = false
    @JvmField val a: InstanceHolder = InstanceHolder()

    // Each new set of components starts a fresh initialisation from it.
    var c: SdkComponents? = null
        set(value) {
            field = value
            if (value != null) start(value)
        }

    fun a(options: UsercentricsOptions, context: Context) {
        b = true
        c = SdkComponents(options, context)
    }

    private fun start(components: SdkComponents) {
        a.b = null
        val facade = ConsentFacade(components, components.options)
        val timeoutMillis = components.httpClient.value as Long
        (components.scope.value as LifecycleTimer).start(timeoutMillis) {
            if (c === components) a.ready(Result.failure(SdkException("The SDK was not ready within $timeoutMillis ms", null)))
        }
        // An error thrown on the way, such as stored data that cannot be migrated, ends the
        // initialisation with its message, which names the failing step.
        val onError = CoroutineExceptionHandler { _, error ->
            components.cancelTimer()
            if (c === components) a.ready(Result.failure(error as? SdkException ?: SdkException(error.message ?: "$error", error)))
        }
        (components.network.value as CoroutineScope).launch(onError) {
            facade.fetchSettings(false, {
                components.cancelTimer()
                if (c === components) consent.DispatchTask(null, 10, facade).invoke()
            }, { error ->
                components.cancelTimer()
                if (c === components) a.ready(Result.failure(error))
            })
        }
    }
}
