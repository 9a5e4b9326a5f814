package interaction

/** How the user left the banner. */
enum class UserInteraction {
    ACCEPT_ALL,
    DENY_ALL,
    GRANULAR,
    NO_INTERACTION
}
