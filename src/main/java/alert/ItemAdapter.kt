/*
 * Adapts a possibly null array of text into list rows, giving each row an id equal to its
 * position. Null becomes an empty list, and the items are copied into a mutable list.
 */
package alert

import android.content.Context
import android.widget.ArrayAdapter

/**
 * The list adapter for plain items: each row shows one item in textViewResourceId, and its id is
 * its position.
 */
class ItemAdapter(context: Context, resource: Int, textViewResourceId: Int, items: Array<CharSequence>?) :
    ArrayAdapter<CharSequence>(context, resource, textViewResourceId, items.orEmpty().toMutableList()) {

    override fun hasStableIds(): Boolean = true

    /**
     * Position 2 has id 2.
     */
    override fun getItemId(position: Int): Long = position.toLong()
}
