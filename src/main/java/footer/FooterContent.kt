/*
 * Gives the footer package the name FooterContent for ui.footer.FooterProps.
 */
package footer

typealias FooterContent = ui.footer.FooterProps
