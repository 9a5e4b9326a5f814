package app.activity

/**
 * A request for HttpClient.execute. body is sent as UTF-8 text; null sends no body.
 */
class Request(
    @JvmField val url: String,
    @JvmField val method: String,
    @JvmField val headers: Headers,
    @JvmField val body: String?
)
