package values

/** Holds a lazily computed value. */
class NestedValueHolder(@JvmField val inner: Lazy<Any?>)
