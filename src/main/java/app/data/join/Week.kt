/*
 * Holds one rotation week's identity fields and, once loadActivities has run, its timetable
 * elements grouped by Calendar day of week. firstDayOfWeek must be set before loading; loading
 * merges directly joined activities with those each cycle yields over the seven dates from
 * firstDayOfWeek, then sorts every day by start time. Only the four constructor fields are
 * parcelled, compared and hashed, so firstDayOfWeek and loaded activities are lost across a Parcel
 * and ignored by equality.
 */
package app.data.join

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.SparseArray
import androidx.core.util.forEach
import app.util.IntegerListHolder
import app.element.TimetableElement
import com.melrotor.timetable.database.TimetableDatabase
import java.util.Calendar

/**
 * A week of the rotation, holding the timetable elements of each day once loaded
 */
data class Week(
    var weekId: Long,
    var label: String,
    var order: Int,
    var colorIndex: Int
) : Parcelable {

    lateinit var firstDayOfWeek: Calendar

    /**
     * Map of all timetable elements by [Calendar] day of week
     */
    val activitiesByDay: SparseArray<ArrayList<TimetableElement>> =
        SparseArray<ArrayList<TimetableElement>>().apply {
            // All seven keys are filled up front so lookups by a Calendar day constant (1..7)
            // never return null when adding.
            put(Calendar.MONDAY, ArrayList())
            put(Calendar.TUESDAY, ArrayList())
            put(Calendar.WEDNESDAY, ArrayList())
            put(Calendar.THURSDAY, ArrayList())
            put(Calendar.FRIDAY, ArrayList())
            put(Calendar.SATURDAY, ArrayList())
            put(Calendar.SUNDAY, ArrayList())
        }

    /**
     * Color of the week with reduced alpha, or 0 when no color is set
     */
    fun getColor(): Int =
        if (colorIndex == -1) 0 else IntegerListHolder.integerList!![colorIndex] and 0x77ffffff

    fun loadActivities(context: Context) {
        // Cycle dates are computed from firstDayOfWeek, so callers must assign it first.
        if (!this::firstDayOfWeek.isInitialized) {
            throw RuntimeException("Week.loadActivities used without firstDayOfWeek")
        }
        val db = TimetableDatabase.getDatabase(context)
        val activities = db.weekActivityDao().getActivitiesByWeek(weekId)
        activities.forEach {
            // An activity joined to several days is added to each of them; lists are never
            // cleared, so each call appends again.
            it.days.forEach { dayId ->  activitiesByDay[dayId].add(it) }
        }
        val cycles = db.joinCycleDao().getCyclesByWeek(weekId)
        val day = Calendar.getInstance()

        cycles.forEach {
            // Reset per cycle so every cycle walks the same seven dates.
            day.time = firstDayOfWeek.time
            it.loadActivities(context)
            for (j in 0 until 7) {
                // Starting Monday, j=0..6 visits Monday to Sunday; each result is filed under its
                // real date's weekday.
                it.getActivityForCalendar(day)
                    ?.run {
                        if (!isBreak) activitiesByDay[day.get(Calendar.DAY_OF_WEEK)].add(this)
                    }
                day.add(Calendar.DAY_OF_WEEK, 1)
            }

        }

        // Sorts by hour, then minute, so 9:05 precedes 10:00 regardless of source.
        activitiesByDay.forEach { _, activities ->
            activities.sortWith(compareBy<TimetableElement> { it.startHour }.thenBy { it.startMinute })
        }

    }

    /**
     * Reads in writeToParcel's exact order; a null label throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt()
    ) {

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        return other === this ||
                other is Week &&
                this.weekId == other.weekId &&
                this.label == other.label &&
                this.order == other.order &&
                this.colorIndex == other.colorIndex
    }

    override fun hashCode(): Int {
        var result = weekId.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + order
        result = 31 * result + colorIndex
        return result
    }

    override fun toString(): String {
        return "Week(weekId=$weekId, label=$label, order=$order, colorIndex=$colorIndex)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(weekId)
        parcel.writeString(label)
        parcel.writeInt(order)
        parcel.writeInt(colorIndex)
    }

    companion object CREATOR : Parcelable.Creator<Week> {
        override fun createFromParcel(parcel: Parcel): Week {
            return Week(parcel)
        }

        override fun newArray(size: Int): Array<Week?> {
            return arrayOfNulls(size)
        }
    }
}
