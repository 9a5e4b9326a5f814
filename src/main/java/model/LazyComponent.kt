package model

/** A component whose content is held lazily. */
class LazyComponent(@JvmField val holder: Any?)
