package app.game

import org.json.JSONObject

/**
 * The app's server's answer about this install: {"visitor_id": ..., "url": ...}, {"error": ...}
 * or an empty object.
 */
typealias UserCheckFacade = JSONObject
