/*
 * The plain-text kind of content a Section can hold.
 */
package models

data class TextContent(val text: String)
