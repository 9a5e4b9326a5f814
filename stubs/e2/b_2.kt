// Stand-in for the consent SDK's class: what the banner is showing; d is nothing.
package e2

enum class b_2 { d }
