package layers

typealias CcpaStrategy = Triple<*, *, *>
