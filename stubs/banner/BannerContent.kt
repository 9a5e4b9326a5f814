// Stand-in for the consent SDK's class: what the banner is showing; d is nothing.
package banner

enum class BannerContent { d }
