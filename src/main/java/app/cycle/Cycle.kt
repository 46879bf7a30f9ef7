/*
 * Models a repeating schedule: a start date, a set of weekdays kept as an "@"-separated string,
 * and an ordered list of elements that take turns on those weekdays. The init block parses the
 * weekday string once at construction. loadActivities must run before getActivityForCalendar,
 * which throws while the list is null. getActivityForCalendar counts the qualifying weekdays
 * between the start date and the target day to choose an element by position. The fields
 * round-trip through a Parcel in one fixed order.
 */
package app.cycle

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.state.Persistable
import app.timetable.view.CalendarUtils
import com.melrotor.timetable.R
import com.melrotor.timetable.database.TimetableDatabase
import java.util.Calendar
import java.util.Date

data class Cycle(
        @JvmField var cycleId : Long,
        @JvmField var startDate : Date,
        @JvmField var strDaysOfWeek : String,
        @JvmField var isDeleting : Boolean
) : Parcelable, Persistable {
    /**
     * Null until loadActivities runs; getActivityForCalendar throws while it is null.
     */
    var activities : ArrayList<CycleElement>? = null

    /**
     * Only the init block fills this list, from strDaysOfWeek, so it is declared above init;
     * assigning strDaysOfWeek later leaves it unchanged.
     */
    var daysOfWeek = ArrayList<Int>()

    override fun saveTo(database: TimetableDatabase) {
        database.cycleDao().delete(this)
        database.updateTimestampDao().updateTimestamp()
    }

    override fun restoreFrom(database: TimetableDatabase) {
        isDeleting = false
        database.cycleDao().update(this)
        database.updateTimestampDao().updateTimestamp()
    }

    override fun getDisplayName(context: Context): String {
        return  context.getString(R.string.the_cycle)
    }

    override fun isEditable(): Boolean {
        return isDeleting
    }

    /**
     * Reads the fields in the order writeToParcel writes them, with the flag stored as an int.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readSerializable() as Date,
            parcel.readString(),
            parcel.readInt() != 0)


    init {
        // For example, "2@4" yields the Calendar.DAY_OF_WEEK values 2 and 4.
        val split = strDaysOfWeek.split("@")
        for (dayOfWeek in split) {
            try {
                daysOfWeek.add(dayOfWeek.toInt())
            } catch (e : Exception) {
                // Entries that are not numbers are skipped
            }
        }
    }

    fun getActivityForCalendar(origCalendar: Calendar) : CycleElement? {
        // Works on a copy so the resets and day steps below do not move the caller's calendar.
        val calendar = Calendar.getInstance()
        calendar.time = origCalendar.time
        val activities = this.activities ?: throw RuntimeException("Cycle : getActivityForCalendar called before activities initialized")
        // A cycle without elements has no activity on any day.
        if (activities.isEmpty()) return null
        if (!daysOfWeek.contains(calendar[Calendar.DAY_OF_WEEK])) {
            // No activity for calendar if the day of week is not in the daysOfWeek list of the cycle
            return null
        }
        val startCalendar = Calendar.getInstance()
        startCalendar.time = startDate
        // Both calendars start at midnight, so the loops compare dates and a time of day cannot
        // add or drop a counted day.
        CalendarUtils.resetToStartOfDay(calendar)
        CalendarUtils.resetToStartOfDay(startCalendar)
        var index : Int
        // Before the start date, every cycle day from the target up to the start counts. For
        // example, with 3 activities and 4 such days, the index is 3 - 4 = -1, which wraps to 2.
        if (calendar < startCalendar) {
            var i = 0
            // Steps one day at a time, so the work grows with the number of days between the two
            // dates.
            while (calendar < startCalendar) {
                if (daysOfWeek.contains(calendar[Calendar.DAY_OF_WEEK])) i++
                calendar.add(Calendar.DAY_OF_WEEK, 1)
            }
            index = activities.size - i
            while (index < 0) {
                index += activities.size
            }
        } else {
            // For example, with a Monday start and days Monday and Wednesday, a target on the next
            // Monday counts that start Monday and Wednesday, giving index 2.
            var i = 0
            while (startCalendar < calendar) {
                if (daysOfWeek.contains(startCalendar[Calendar.DAY_OF_WEEK])) i++
                startCalendar.add(Calendar.DAY_OF_WEEK, 1)
            }
            index = i
        }

        // Only the forward branch can reach past the list: 7 counted days with 3 elements gives 7
        // % 3 = 1.
        return activities[index % activities.size]
    }

    fun loadActivities(context: Context) {
        val cycleActivityDao = TimetableDatabase.getInstance(context).cycleActivityDao()
        activities = ArrayList(cycleActivityDao.getForCycleId(cycleId))
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(cycleId)
        dest.writeSerializable(startDate)
        dest.writeString(strDaysOfWeek)
        dest.writeInt(
                if (isDeleting) {
                    1
                } else { 0 })
    }

    companion object CREATOR : Parcelable.Creator<Cycle> {
        override fun createFromParcel(parcel: Parcel): Cycle = Cycle(parcel)

        override fun newArray(size: Int): Array<Cycle?> = arrayOfNulls(size)
    }
}
