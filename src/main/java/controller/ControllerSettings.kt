package controller

/** How the second layer opens: which tab first, and whether its cards start expanded. */
class ControllerSettings(
    @JvmField val initialTabIndex: Int?,
    @JvmField val expandedByDefault: Boolean?
)
