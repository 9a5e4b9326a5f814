package common

/**
 * The label and settings bundles are passed around as untyped triples.
 */
typealias ValueTriple = Triple<*, *, *>
