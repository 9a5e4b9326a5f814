package callbacks

import coroutines.HandlerDispatcher

/** Where the SDK's callbacks to the app are posted. */
class CallbackHandler(@JvmField val dispatcher: HandlerDispatcher)
