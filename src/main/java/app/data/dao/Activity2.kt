/*
 * Stores a recurring timetable activity as a Room row and lets it be passed between Android
 * components as a Parcelable. Days of the week and the start time are kept as raw columns. The
 * init block derives the `days` list and `startDate` from them once. Reminder settings are
 * flattened into separate columns and rebuilt into a `Reminder` object on demand. Tag links live
 * in the `activity_tag_join` table, and `saveToDatabase` replaces them inside one transaction. The
 * field order in the parcel constructor and in `writeToParcel` must stay identical.
 */
package app.data.dao

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import app.data.join.Week
import app.element.TimetableElement
import app.reminder.Reminder
import app.state.Persistable
import app.util.DateFormatter
import app.util.IntegerListHolder
import com.melrotor.timetable.database.TimetableDatabase
import java.util.Calendar
import java.util.Date

/**
 * The element key passed to `TimetableElement` is built once from the `id` given to the
 * constructor, as the canonical class name plus "@" plus that id. An instance created with id 0
 * keeps "...@0" even after Room assigns a real id.
 */
@Entity
class Activity2 constructor(
        @PrimaryKey(autoGenerate = true) @JvmField var id: Long = 0L,
        @JvmField var strDaysOfWeek: String,
        @JvmField var label: String,
        @JvmField var room: String,
        @JvmField var periodIndex: Int,
        @JvmField var startHour: Int,
        @JvmField var startMinute: Int,
        @JvmField var duration: Int,

        @JvmField var lastAlarmTimestamp: Long = 0L,
        @JvmField var reminderEnabled: Boolean = false,
        @JvmField var reminderOffset: Int = 0,
        @JvmField var reminderAlarm: Boolean = false,
        @JvmField var reminderRepeat: Int = 0,
        @JvmField var reminderFlag: Int = 0,
        @JvmField var enabled: Boolean = false,
        @JvmField var archived: Boolean = false): TimetableElement(Activity2::class.java.canonicalName + "@" + id), Persistable, Parcelable {

    /**
     * Reads fields in exactly the order `writeToParcel` writes them. Booleans travel as ints,
     * where any non-zero value is true. Each `readString()!!` throws if a null string was written.
     */
    constructor(parcel: Parcel) : this(parcel.readLong(), parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readInt(), parcel.readInt(),
            parcel.readInt(), parcel.readInt(), parcel.readLong(), parcel.readInt() != 0, parcel.readInt(), parcel.readInt() != 0, parcel.readInt(), parcel.readInt(), parcel.readInt() != 0, parcel.readInt() != 0)

    /**
     * Not stored by Room and skipped by Java serialization; `getTags` falls back to an empty list
     * while this is null.
     */
    @Ignore @Transient @JvmField var tags: ArrayList<Tag>? = null
    @Ignore @JvmField var reminders: ArrayList<Week>? = null
    /**
     * Derived in init from `strDaysOfWeek` and not persisted, so changing `strDaysOfWeek` later
     * does not update it.
     */
    @Ignore @JvmField var days: ArrayList<Int> = ArrayList<Int>()
    /**
     * Holds today's date at `startHour`:`startMinute` with seconds and milliseconds zeroed. It is
     * computed only in init, so later calls to `setStartHour` or `setStartMinute` leave it
     * unchanged.
     */
    @Ignore @JvmField var startDate: Date

    init {
        // Days of week are stored as "@"-separated numbers
        for(day in strDaysOfWeek.split("@")) {
            // For example, "2@4" becomes [2, 4]; any part that is not an integer makes `toInt`
            // throw and the construction fails.
            days.add(day.toInt())
        }
        // Starts from the current date and time in the default time zone and replaces only the
        // time-of-day fields.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, startHour)
        calendar.set(Calendar.MINUTE, startMinute)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        startDate = calendar.time
        calendar.add(Calendar.MINUTE, duration)
    }

    override fun setReminderActive(reminderIsActive: Boolean) {
        enabled = reminderIsActive
    }

    override fun setDurationInMinutes(duration: Int) {
        this.duration = duration
    }

    override fun setLabel(label: String) {
        this.label = label
    }

    /**
     * Copies each reminder property into its own column. `reminderRepeat` receives the
     * notification ringtone id and `reminderFlag` receives the alarm ringtone id, and
     * `getReminder` must read them back in the same pairing.
     */
    override fun setReminder(reminder: Reminder) {
        this.reminderEnabled = reminder.reminderIsActive
        this.reminderAlarm = reminder.reminderIsAlarm
        this.reminderRepeat = reminder.notificationRingtoneId
        this.reminderOffset =reminder.reminderTimerInMinutes
        this.reminderFlag = reminder.alarmRingtoneId
    }

    override fun setRoom(room: String) {
        this.room = room
    }

    override fun setStartHour(hour: Int) {
        this.startHour = hour
    }

    override fun setStartMinute(minute: Int) {
        this.startMinute = minute
    }

    override fun getUniqueId(): Long {
        return id
    }

    override fun getDescription(): String {
        return room
    }

    override fun isEditable(): Boolean {
        return archived
    }

    override fun scheduleAlarm(context: Context) {
        tags = ArrayList(TimetableDatabase.getInstance(context).activityTagDao().getTagsForActivity(id))
    }

    override fun cancelAlarm(context: Context?) {
        if(context != null) {
            val database = TimetableDatabase.getInstance(context)
            database.activityRoomDao().update(this)
            database.updateTimestampDao().updateTimestamp()
        }
    }

    override fun getId(): Long {
        return lastAlarmTimestamp
    }

    override fun getTags(): ArrayList<Tag> {
        return tags ?: ArrayList()
    }

    override fun getLastAlarmTimestamp(): Long {
        return id
    }

    /**
     * The transaction makes the delete and the re-insert of tag links succeed or fail together.
     * For example, with tags ["math", "lab"], where "math" already has id 3 and "lab" is new,
     * "lab" is inserted first and the joins become (this id, 3) and (this id, new id).
     */
    override fun saveToDatabase(database: TimetableDatabase, tags: ArrayList<String>) {
        database.runInTransaction {
            database.activityTagDao().deleteByActivity(id)
            val tagIds = ArrayList<ActivityTagJoin>()
            for (tag in tags) {
                val databaseTag = database.tagStore().getByLabel(tag)
                val id: Long
                if (databaseTag != null) {
                    id = databaseTag.id
                } else {
                    // Passing 0L as the key lets Room autogenerate it, and the value returned by
                    // `insert` is used as the new tag's id.
                    id = database.tagStore().insert(Tag(0L, tag))
                }
                tagIds.add(ActivityTagJoin(this@Activity2.id, id))
            }
            database.activityTagDao().insert(tagIds)
        }
    }

    override fun saveTo(database: TimetableDatabase) {
        database.activityRoomDao().delete(this)
        database.updateTimestampDao().updateTimestamp()
    }

    /**
     * Clears the archived flag, writes the whole row back and bumps the shared update timestamp.
     */
    override fun restoreFrom(database: TimetableDatabase) {
        archived = false
        database.activityRoomDao().update(this)
        database.updateTimestampDao().updateTimestamp()
    }

    override fun getColorIndex(): Int {
        // A `periodIndex` of -1 maps to colour 0. Any other value indexes
        // `IntegerListHolder.integerList`, which throws if the list is null or the index is out of
        // range.
        return if(periodIndex == -1) 0 else IntegerListHolder.integerList!![periodIndex].toInt()
    }

    override fun getIndexInCycle(): Int {
        return periodIndex
    }

    override fun setIndexInCycle(index: Int) {
        this.periodIndex = index
    }

    override fun getDisplayName(context: Context): String {
        return label
    }

    /**
     * Produces the formatted start time, then ", " plus a weekday name for each entry in `days`,
     * then a trailing ":". Each day number is applied as a `Calendar.DAY_OF_WEEK` value, so with
     * `days` [2, 4] the names are Monday's and Wednesday's in the weekday format.
     */
    override fun getDisplayName2(context: Context): String {
        val builder = StringBuilder()
        val dateFormat = DateFormatter.dateFormatSameDay
        builder.append(dateFormat!!.format(startDate))
        days.forEach {
            builder.append(", ")
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.DAY_OF_WEEK, it)
            val date = calendar.time
            val timeFormat = DateFormatter.dateFormatWeekday
            builder.append(timeFormat!!.format(date))
        }
        builder.append(":")
        return builder.toString()
    }

    override fun getLabel(): String {
        return label
    }

    override fun getReminder(): Reminder {
        // Rebuilds the reminder from the columns written by `setReminder`, using the same
        // ringtone-id pairing.
        return Reminder(reminderEnabled, reminderAlarm, reminderRepeat, reminderFlag, reminderOffset)
    }

    override fun getRoom(): String {
        return "activity"
    }

    override fun isBreak(): Boolean {
        return enabled
    }

    override fun getStartHour(): Int {
        return startHour
    }

    override fun getStartMinute(): Int {
        return startMinute
    }

    override fun getDurationInMinutes(): Int {
        return duration
    }

    /**
     * Write order must match the read order in the parcel constructor; booleans are written as 1
     * or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(strDaysOfWeek)
        parcel.writeString(label)
        parcel.writeString(room)
        parcel.writeInt(periodIndex)
        parcel.writeInt(startHour)
        parcel.writeInt(startMinute)
        parcel.writeInt(duration)
        parcel.writeLong(lastAlarmTimestamp)
        parcel.writeInt(if (reminderEnabled) 1 else 0)
        parcel.writeInt(reminderOffset)
        parcel.writeInt(if (reminderAlarm) 1 else 0)
        parcel.writeInt(reminderRepeat)
        parcel.writeInt(reminderFlag)
        parcel.writeInt(if (enabled) 1 else 0)
        parcel.writeInt(if (archived) 1 else 0)
    }

    /**
     * Returns 0 because the parcel contains no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion `CREATOR` exposes the static field that Android looks up when
     * unparcelling `Activity2`.
     */
    companion object CREATOR : Parcelable.Creator<Activity2> {
        override fun createFromParcel(parcel: Parcel): Activity2 {
            return Activity2(parcel)
        }

        override fun newArray(size: Int): Array<Activity2?> {
            return arrayOfNulls(size)
        }
    }
}
