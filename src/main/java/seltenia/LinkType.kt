/*
 * Each constant names one kind of link a layer can show.
 */
package seltenia

enum class LinkType {
    PRIVACY_POLICY_LINK,
    IMPRINT_LINK,
    MORE_INFORMATION_LINK
}
