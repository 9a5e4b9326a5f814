/*
 * Sink for consent decisions: it takes either ready-built save data or only the action that caused
 * them.
 */
package consent

import com.usercentrics.sdk.v2.consent.data.SaveConsentsData
import seltenia.ActionType as ConsentCause

/** Where consent decisions are sent to be kept. */
interface ConsentRepository {
    fun saveConsents(data: SaveConsentsData)

    fun saveForCause(cause: ConsentCause)
}
