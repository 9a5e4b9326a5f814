package models

/** The layer shouldShowCMP asks to show, or NONE. */
enum class CmpLayer { NONE, FIRST_LAYER }
