package links

/**
 * A callback taking what was clicked: a URL, or a service's storage information.
 */
typealias HtmlLinkClickRef = Function1<Nothing, Any?>
