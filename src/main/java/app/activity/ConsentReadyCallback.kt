/*
 * Packs three callbacks into one class that switches on kind. The arity passed to Lambda matches
 * the invoke each kind is meant to be called through. Kind 0 needs both handler and target, while
 * the other kinds need only target. After a consent answer, target, if it is a SessionHolder, has
 * its waiting session completed with false.
 */
package app.activity

import android.app.Activity
import app.game.SessionHolder
import app.util.CoroutineUtils
import com.usercentrics.sdk.UsercentricsReadyStatus
import com.usercentrics.sdk.ui.PredefinedUIResponse
import consent.ui.ConsentBanner
import kotlin.jvm.internal.Lambda

/**
 * The callbacks of ConsentHandler.initConsent; kind picks the branch. 0 takes the consent SDK's
 * ready status: its consents go to requireAppsFlyerConsent, or, when the banner must show, the
 * banner opens and the consents of the user's answer go there. 1 takes an SDK error and runs
 * onError. 2 is the error handler requireAppsFlyerConsent passes on: AppsFlyer stays off. Kinds 0
 * and 2 then tell an AppsFlyer session that the consent SDK has answered.
 */
class ConsentReadyCallback : Lambda<Unit>, Function1<Any?, Unit>, Function0<Unit> {
    /**
     * Fixed at construction and read only by invoke(p1).
     */
    @JvmField val kind: Int
    /**
     * Set only by the first constructor; the other kinds leave it null.
     */
    @JvmField var handler: ConsentHandler? = null
    /**
     * Holds onSuccess for kind 0, onError for kind 1 and the passed block for kind 2.
     */
    @JvmField var target: (() -> Any?)? = null

    // The arity tells casts to a function type which of the two invokes this kind is.
    constructor(handler: ConsentHandler, onSuccess: () -> Any?, kind: Int) : super(1) {
        this.kind = kind
        this.handler = handler
        target = onSuccess
    }

    constructor(kind: Int, onError: () -> Any?) : super(1) {
        this.kind = kind
        target = onError
    }

    /**
     * Always kind 2 with arity 0, so it is meant to be called as a () -> Unit.
     */
    constructor(onSuccess: () -> Any?) : super(0) {
        kind = 2
        target = onSuccess
    }

    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                // Any other argument makes this cast throw ClassCastException.
                val status = p1 as UsercentricsReadyStatus
                val handler = handler!!
                val onSuccess = target!!
                // Either way, the consents reach requireAppsFlyerConsent together with onSuccess;
                // in the banner branch this waits for the user's answer.
                if (status.a) {
                    ConsentBanner.show(handler.delegate as Activity) { response: PredefinedUIResponse ->
                        handler.requireAppsFlyerConsent(response.b, onSuccess)
                        answered()
                    }
                } else {
                    handler.requireAppsFlyerConsent(status.b, onSuccess)
                    answered()
                }
            }
            else -> {
                // Kinds 1 and 2 both end here when called with an argument: the argument is logged
                // and target runs.
                CoroutineUtils.log("Consent SDK error: $p1")
                target!!.invoke()
            }
        }
    }

    /**
     * The no-argument form runs neither handler nor target; it only logs and completes a waiting
     * session.
     */
    override fun invoke() {
        CoroutineUtils.log("Consent SDK unavailable, AppsFlyer is not started")
        answered()
    }

    // An AppsFlyer session that requireAppsFlyerConsent did not start learns it stays off.
    private fun answered() {
        (target as? SessionHolder)?.answered?.complete(false)
    }
}
