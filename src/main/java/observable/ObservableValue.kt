/*
 * A short name for an observable nullable Boolean property delegate.
 */
package observable

typealias ObservableValue = kotlin.properties.ObservableProperty<Boolean?>
