/*
 * Appends every string it is invoked with to the caller-supplied items list, in call order.
 */
package app.model

import kotlin.jvm.internal.Lambda

class StringCollector(val items: ArrayList<String>) : Lambda<Unit>(1), (String) -> Unit {
    fun addItem(item: String) {
        items.add(item)
    }

    override fun invoke(item: String) {
        addItem(item)
    }
}
