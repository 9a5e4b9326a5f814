/*
 * Declares the SDK operations as abstract members; the decision calls return an ArrayList of
 * service consents. fetchSettings suspends and reports through onSuccess or onFailure instead of
 * returning a value, passing static on to implementations.
 */
package sdk

import com.usercentrics.sdk.UserDecision
import com.usercentrics.sdk.UsercentricsReadyStatus
import com.usercentrics.sdk.UsercentricsServiceConsent
import consent.adapter.AnalyticsManager
import errors.SdkException

/**
 * What the app and the banner call on the SDK. A UI event is tracked.
 */
abstract class ConsentSdk : AnalyticsManager {
    abstract fun acceptAll(): ArrayList<UsercentricsServiceConsent>

    abstract fun denyAll(): ArrayList<UsercentricsServiceConsent>

    abstract fun getServices(): ArrayList<UsercentricsServiceConsent>

    abstract suspend fun fetchSettings(static: Boolean, onSuccess: () -> Unit, onFailure: (SdkException) -> Unit)

    abstract fun getReadyStatus(): UsercentricsReadyStatus

    abstract fun saveDecisions(decisions: List<UserDecision>): ArrayList<UsercentricsServiceConsent>

    abstract fun applyCcpaConsent(shouldDenyAll: Boolean): ArrayList<UsercentricsServiceConsent>
}
