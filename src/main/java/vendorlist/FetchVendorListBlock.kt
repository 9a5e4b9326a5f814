/*
 * A two-argument suspend block that fetches the vendor list through the loader's API. Each invoke
 * makes a fresh instance bound to the given continuation and runs it.
 */
package vendorlist

import consent.DispatchTask
import coroutineimpl.SuspendLambda
import coroutines.Continuation
import requests.ApiCall

/** Fetches the global vendor list in the loader's language; the result is the response. */
class FetchVendorListBlock(
    val loader: VendorListSource,
    completion: Continuation?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation) as FetchVendorListBlock).invokeSuspend(Unit)

    override fun create(value: Any?, completion: Continuation): Continuation = FetchVendorListBlock(loader, completion)

    /**
     * Only the exact string "en" takes the direct call; "EN" or "en-GB" go through DispatchTask.
     */
    override fun invokeSuspend(result: Any?): Any? =
        if (loader.language == "en") ApiCall(14, loader.api).invoke()
        else DispatchTask(ApiCall(7, loader.api), 7, loader.language).invoke()
}
