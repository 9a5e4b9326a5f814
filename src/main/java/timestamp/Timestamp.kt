/*
 * Wraps a Calendar so that a moment can be made from epoch milliseconds or from the current time.
 * The moment is read back as millis or as whole days.
 */
package timestamp

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/** A point in time kept as a Calendar; the no-argument form is now. */
class Timestamp(@JvmField val calendar: Calendar) {

    constructor(millis: Long) : this(Calendar.getInstance().apply { timeInMillis = millis })

    constructor() : this(Calendar.getInstance())

    val date: Calendar
        get() = calendar

    val millis: Long
        get() = calendar.timeInMillis

    fun millis(): Long = millis

    /**
     * Whole days come from truncating division of the UTC epoch millis: 86,399,999 ms gives 0 and
     * 86,400,000 gives 1.
     */
    val daysSinceEpoch: Long
        get() = TimeUnit.MILLISECONDS.toDays(millis)

    companion object {
        @JvmField val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.ROOT)
    }
}
