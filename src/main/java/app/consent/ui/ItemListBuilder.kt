package app.consent.ui

import consent.ui.ConsentSection

object ItemListBuilder {
    @JvmStatic
    fun buildItems(content: List<ConsentSection>): ArrayList<Any> {
        val builtList = ArrayList<Any>()
        // Sections keep their order; each adds its title, then its items, then its observer. Blank
        // or null titles are dropped.
        for (section in content) {
            // Add title as TextItem if present
            val title = section.title
            if (title != null && !title.isBlank()) {
                builtList.add(TextItem(title))
            }

            // Add content items
            builtList.addAll(section.items)

            // Add observer after the content, if present
            val observer = section.observer
            if (observer != null) {
                builtList.add(observer)
            }
        }
        return builtList
    }
}
