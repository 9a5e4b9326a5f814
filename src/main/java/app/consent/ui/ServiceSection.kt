package app.consent.ui

import app.game.DatabaseSession

/**
 * A section of a service's details: a title with a text, a list of items, or a button (action
 * holds its label and what it runs).
 */
class ServiceSection(
    val title: String,
    val description: String? = null,
    val action: DatabaseSession? = null,
    val items: List<String> = emptyList()
)
