package app.activity

/**
 * The answer to a Request: status code, headers and the whole body read as UTF-8 text.
 */
class Response(
    @JvmField val code: Int,
    @JvmField val headers: Headers,
    @JvmField val body: String
)
