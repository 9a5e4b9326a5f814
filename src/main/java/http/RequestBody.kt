package http

import coroutineimpl.SuspendLambda
import coroutines.Continuation
import network.RequestClient
import request.RequestException

/** Posts [body] to [url]; an answer outside 2xx is a failure. */
class RequestBody(
    val httpClient: RequestClient,
    val url: String,
    val body: String,
    val headers: Map<String, String>,
    completion: Continuation?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation) as RequestBody).invokeSuspend(Unit)

    override fun create(value: Any?, completion: Continuation): Continuation =
        RequestBody(httpClient, url, body, headers, completion)

    override fun invokeSuspend(result: Any?): Any? {
        val response = httpClient.post(url, body, headers)
        if (response.code !in 200..299) {
            throw RequestException("Request to $url failed with status ${response.code}")
        }
        return response
    }
}
