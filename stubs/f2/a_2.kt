// Stand-in for the consent SDK's class: how a dismissal is animated; d closes the banner.
package f2

enum class a_2 { d }
