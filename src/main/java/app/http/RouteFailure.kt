package app.http

import java.io.IOException

/**
 * A failed connect. It is an IOException so that callers catching IOException see it too.
 */
class RouteFailure(@JvmField val connectException: IOException) :
    IOException(connectException.message, connectException)
