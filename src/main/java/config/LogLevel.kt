/*
 * Logging verbosity settings, ordered from least to most verbose.
 */
package config

/**
 * In order of how much is logged: a level logs its own messages and those of the levels before it.
 */
enum class LogLevel {
    NONE,
    ERROR,
    WARNING,
    DEBUG
}
