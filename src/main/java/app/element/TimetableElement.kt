package app.element

import android.content.Context
import android.os.Parcelable
import app.data.dao.Tag
import app.reminder.Reminder
import app.timetable.view.EditActivityHost.Companion.clearTimeOfDay
import app.util.DateFormatter
import com.melrotor.timetable.database.TimetableDatabase
import java.util.Calendar

abstract class TimetableElement : Parcelable{
    constructor(renderIdentifier: String) {
        _renderIdentifier = renderIdentifier
    }

    abstract val indexInCycle: Int
    abstract val id: Long
    abstract val uniqueId: Long
    abstract val label: String
    abstract val description: String
    abstract val room: String
    abstract val colorIndex: Int
    abstract val startHour: Int
    abstract val startMinute: Int
    abstract val durationInMinutes: Int
    abstract val lastAlarmTimestamp: Long
    abstract val reminder: Reminder
    abstract val isBreak: Boolean
    abstract val tags: ArrayList<Tag>

    abstract fun saveToDatabase(database: TimetableDatabase, tags: ArrayList<String>)

    abstract fun setIndexInCycle(indexInCycle: Int)
    abstract fun setLabel(label: String)
    abstract fun setRoom(room: String)
    abstract fun setStartHour(startHour: Int)
    abstract fun setStartMinute(startMinute: Int)
    abstract fun setDurationInMinutes(durationInMinutes: Int)
    abstract fun setReminder(reminder: Reminder)
    abstract fun setReminderActive(reminderActive: Boolean)
    abstract fun scheduleAlarm(context: Context)
    abstract fun cancelAlarm(context: Context)
    abstract fun getDisplayName2(context: Context): String

    private var _renderIdentifier: String? = null
    /**
     * Folds the Long id into Int range, e.g. Int.MAX_VALUE + 5 gives 5; distinct uniqueIds can
     * share an intId.
     */
    val intId get() = (uniqueId % Int.MAX_VALUE).toInt()
    val renderIdentifier get() = _renderIdentifier
            ?: throw RuntimeException("TimetableElement without _renderIdentifier")

    /**
     * Copies the given day, so the caller's calendar is untouched, and sets its time to
     * startHour:startMinute. The date and end-time getters throw until this runs.
     */
    fun setCurrentStartTime(calendar: Calendar) {
        currentStartTime = Calendar.getInstance().apply {
            timeInMillis = calendar.timeInMillis

            clearTimeOfDay()
            set(Calendar.HOUR_OF_DAY, startHour)
            set(Calendar.MINUTE, startMinute)
        }
    }

    private var currentStartTime: Calendar? = null
    val currentStartDate get() = currentStartTime?.time ?: throw Exception("getStartDate called before setCurrentStartTime")

    /**
     * Rebuilt on every read as start plus duration, e.g. 9:30 plus 90 gives 11:00; past midnight
     * it rolls into the next day.
     */
    private val currentEndTime get() = (currentStartTime ?: throw Exception("getCurrentEndTime called before setCurrentStartTime")).run {
        Calendar.getInstance().apply {
            timeInMillis = this@run.timeInMillis
            add(Calendar.MINUTE, durationInMinutes)
        }
    }
    val currentEndDate get() = currentEndTime.time
    val currentEndTimeInMillis get() = currentEndTime.timeInMillis

    fun formatStartTime(): String {
        val startTimeCalendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, startHour)
            set(Calendar.MINUTE, startMinute)
        }

        // Only the time of day is formatted. The !! throws if dateFormatSameDay was never
        // assigned.
        return DateFormatter.dateFormatSameDay!!.format(startTimeCalendar.time)
    }

    fun formatEndTime(): String = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, startHour)
        set(Calendar.MINUTE, startMinute)
        // Calendar rolls over midnight, so 23:00 plus 120 gives 01:00.
        add(Calendar.MINUTE, durationInMinutes)
    }.run {
        DateFormatter.dateFormatSameDay!!.format(time)
    }

    /**
     * Not wrapped at midnight: start 1380 (23:00) plus 120 gives 1500.
     */
    val endMinuteOfDay get() = startMinuteOfDay + durationInMinutes

    override fun toString(): String {
        return "$label ${formatStartTime()}-${formatEndTime()}"
    }

    /**
     * e.g. 9:30 gives 570.
     */
    val startMinuteOfDay get() = (startHour * 60) + startMinute
}
