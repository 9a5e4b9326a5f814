/*
 * FullLayerBuilder is builder.ConsentBuilder under another name, not a new class.
 */
package ui.builder

typealias FullLayerBuilder = builder.ConsentBuilder
