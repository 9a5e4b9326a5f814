/*
 * Second name for LayerBuilderCoroutine within consent.layer.
 */
package consent.layer

typealias InjectedBuilder = LayerBuilderCoroutine
