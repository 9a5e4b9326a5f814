package functions

/** A function object with a fixed arity that returns a value. */
typealias ConsentLambda = kotlin.jvm.internal.Lambda<Any?>
