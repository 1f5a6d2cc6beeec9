// Stand-in for khronos (date helpers for java.util.Date): the helpers the app calls, computed with java.util.Calendar.
package khronos

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** An amount of one Calendar field, e.g. 90 minutes. */
class Duration internal constructor(internal val unit: Int, internal val value: Int) {
    /** This long after now. */
    val since: Date get() = Date() + this
}

val Int.day: Duration get() = Duration(Calendar.DATE, this)

val Int.hour: Duration get() = Duration(Calendar.HOUR_OF_DAY, this)

val Int.minute: Duration get() = Duration(Calendar.MINUTE, this)

operator fun Date.plus(duration: Duration): Date = calendar { add(duration.unit, duration.value) }

val Date.beginningOfHour: Date get() = calendar { set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }

/** The same moment with the given fields set; the fields not given stay. */
fun Date.with(hour: Int? = null, minute: Int? = null, second: Int? = null): Date = calendar {
    hour?.let { set(Calendar.HOUR_OF_DAY, it) }
    minute?.let { set(Calendar.MINUTE, it) }
    second?.let { set(Calendar.SECOND, it) }
}

fun Date.toString(format: String): String = SimpleDateFormat(format, Locale.getDefault()).format(this)

private fun Date.calendar(change: Calendar.() -> Unit): Date =
        Calendar.getInstance().apply { time = this@calendar }.apply(change).time
