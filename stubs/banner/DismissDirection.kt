// Stand-in for the consent SDK's class: how a dismissal is animated; d closes the banner.
package banner

enum class DismissDirection { d }
