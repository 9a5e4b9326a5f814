/*
 * Writes the music flag asynchronously under "is_music_on", value first and key second; any other
 * type leaves the click without effect.
 */
package app.game

/** Settings clicks: type 1 turns the music on, type 2 off. The stored flag drives the player. */
class ParamActions(val type: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (type) {
            1 -> KeyValueStore.putAsync(true, "is_music_on")
            2 -> KeyValueStore.putAsync(false, "is_music_on")
        }
    }
}
