package app.model

import runtime.ConsentLambda

class StringCollector(val items: ArrayList<String>) : ConsentLambda(1), (String) -> Unit {
    fun addItem(item: String) {
        items.add(item)
    }

    /**
     * Calling this as a function appends the string to items, keeping order and duplicates.
     */
    override fun invoke(item: String) {
        addItem(item)
    }
}
