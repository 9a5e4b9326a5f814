package tcfsettings

/** Whether the TC string is shared across sites (global) or kept for this service only. */
enum class TcfScope { GLOBAL, SERVICE }
