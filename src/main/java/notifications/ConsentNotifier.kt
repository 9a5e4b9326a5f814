/*
 * notify calls onChange synchronously with the same action; nothing is queued or stored.
 */
package notifications

import seltenia.ActionType

/** Tells the SDK's facade that consents changed without the user, e.g. on an essential change. */
class ConsentNotifier(@JvmField val onChange: (ActionType) -> Unit) {
    fun notify(action: ActionType) {
        onChange(action)
    }
}
