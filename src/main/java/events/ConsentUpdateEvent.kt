package events

/**
 * A consent change under TCF, with the TC string it was saved under.
 */
class ConsentUpdateEvent(@JvmField val tcString: String)
