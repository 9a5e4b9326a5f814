package layout

/** The short details layout leaves out collected data, purposes, company, location and urls. */
enum class DetailsLayout {
    FULL,
    SHORT
}

/** Where and how the banner is placed on the screen: sheet, full screen or popup. */
abstract class ConsentPosition
