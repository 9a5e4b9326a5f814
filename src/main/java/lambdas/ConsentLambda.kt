package lambdas

/** A function object with a fixed arity that returns nothing. */
typealias ConsentLambda = kotlin.jvm.internal.Lambda<Unit>
