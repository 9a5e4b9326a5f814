/*
 * Names Android's LinearLayout as LinearHolder in the firstlayer package.
 */
package firstlayer

typealias LinearHolder = android.widget.LinearLayout
