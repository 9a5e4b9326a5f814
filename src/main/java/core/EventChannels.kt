/*
 * Two event streams for the app, mediation results and consent updates. Each holds its listeners
 * and at most one event that has not been delivered.
 */
package core

import com.usercentrics.sdk.UpdatedConsentPayload
import com.usercentrics.sdk.mediation.data.MediationResultPayload

/**
 * The SDK's events for the app. An event sent while nobody listens is kept in pending, the latest
 * replacing the earlier one.
 */
object EventChannels {
    @JvmField val mediationResults = EventChannel<MediationResultPayload>()
    @JvmField val consentUpdates = EventChannel<UpdatedConsentPayload>()
}

class EventChannel<T> {
    @JvmField val listeners = ArrayList<(T) -> Unit>()
    /**
     * Null means no event is waiting.
     */
    @JvmField var pending: T? = null
}
