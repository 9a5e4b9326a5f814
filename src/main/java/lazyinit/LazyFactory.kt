package lazyinit

typealias ConsentHolder = Lazy<Any?>

object LazyFactory {
    /**
     * A value computed on first use, once, with other threads waiting for it.
     */
    @JvmStatic
    fun create(initializer: () -> Any?): ConsentHolder = lazy(initializer)
}
