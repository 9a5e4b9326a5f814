/*
 * Alias that gives models.Variant a name in the config package.
 */
package config

typealias Variant = models.Variant
