/*
 * Models one repeating slot of a Cycle: its position in the cycle, time of day, duration, label,
 * room, color and reminder settings, exposed through TimetableElement overrides. Tags live in a
 * separate join table. saveToDatabase rewrites this element's links, and the tags field stays null
 * until a list is assigned to it. Elements pass through a Parcel, whose write order must match the
 * Parcel constructor's read order. copy, equals and hashCode each cover the same seventeen
 * constructor fields, and none of them includes tags.
 */
package app.cycle

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.data.dao.Tag
import app.element.TimetableElement
import app.reminder.Reminder
import app.util.DateFormatter
import app.util.IntegerListHolder
import com.melrotor.timetable.R
import com.melrotor.timetable.database.TimetableDatabase
import java.util.Calendar

/**
 * The key passed to TimetableElement is built once from the cycleActivityId given at construction,
 * so assigning the field afterwards does not change that string.
 */
class CycleElement(@JvmField var cycleActivityId : Long = 0,
              @JvmField var cycleId : Long = 0,
              @JvmField var indexInCycle : Int = 0,
              @JvmField var isBreak : Boolean = false,
              @JvmField var label : String = "",
              @JvmField var colorIndex : Int = 0,
              @JvmField var room : String = "",
              @JvmField var startHour : Int = 0,
              @JvmField var startMinute : Int = 0,
              @JvmField var durationInMinutes : Int = 0,
              @JvmField var lastAlarmTimestamp : Long = 0,
              @JvmField var reminderActive : Boolean = false,
              @JvmField var reminderTimerInMinutes : Int = 0,
              @JvmField var reminderIsAlarm : Boolean = false,
              @JvmField var notificationRingtoneId : Int = 0,
              @JvmField var alarmRingtoneId : Int = 0,
              @JvmField var doNotDisturb : Boolean = false
) : TimetableElement(CycleElement::class.java.canonicalName + "@" + cycleActivityId)  {

    override fun setReminderActive(doNotDisturb: Boolean) {
        this.doNotDisturb = doNotDisturb
    }
    override fun setDurationInMinutes(durationInMinutes: Int) {
        this.durationInMinutes = durationInMinutes
    }

    override fun setLabel(label: String) {
        this.label = label
    }

    /**
     * Copies every reminder field.
     */
    override fun setReminder(reminder: Reminder) {
        // Copies five reminder fields; getReminder rebuilds a Reminder from the same five.
        reminderActive = reminder.reminderIsActive
        reminderIsAlarm = reminder.reminderIsAlarm
        notificationRingtoneId = reminder.notificationRingtoneId
        reminderTimerInMinutes = reminder.reminderTimerInMinutes
        alarmRingtoneId = reminder.alarmRingtoneId
    }

    override fun setRoom(room: String) {
        this.room = room
    }

    override fun setStartHour(startHour: Int) {
        this.startHour = startHour
    }

    override fun setStartMinute(startMinute: Int) {
        this.startMinute = startMinute
    }

    /**
     * Not a constructor field, so copy, the Parcel and equals all ignore it; getTags returns a
     * fresh empty list while it is null.
     */
    @JvmField var tags : ArrayList<Tag>? = null

    override fun scheduleAlarm(context: Context) {
        tags = ArrayList(TimetableDatabase.getInstance(context).cycleActivityTagJoinDao().getAllForCycleActivity(cycleActivityId))
    }

    override fun cancelAlarm(context: Context?) {
        // Without a context no database is reached, so nothing is written.
        if (context == null) {
            return
        }
        val timetableDatabase = TimetableDatabase.getInstance(context)
        timetableDatabase.cycleActivityDao().updateLastAlarmTimestamp(this)
        // Bumps the shared update timestamp after the row write, as Cycle does after its own
        // writes.
        timetableDatabase.updateTimestampDao().updateTimestamp()
    }

    override fun saveToDatabase(database: TimetableDatabase, tags: ArrayList<String>) {
        // The delete and the inserts run in one transaction, so a failure part way does not leave
        // the old links removed without the new ones.
        database.runInTransaction(Runnable {
            // Clears every existing link first, so the given labels replace the old tag set; an
            // empty list leaves the element with no tags.
            database.cycleActivityTagJoinDao().deleteByActivityId(cycleActivityId)
            val tagDao = database.tagDao()
            val tagList = ArrayList<CycleActivityJoinTag>()
            for (label in tags) {
                val tag = tagDao.getByLabel(label)
                // Reuses an existing tag with the same label or inserts a new one and links the id
                // that insert returns. A label repeated in the list gives two equal links, and
                // insertAll decides how it handles them.
                val tagId = tag?.id ?: tagDao.insert(Tag(0, label))
                tagList.add(CycleActivityJoinTag(cycleActivityId, tagId))
            }
            database.cycleActivityTagJoinDao().insertAll(tagList)
        })
    }
    /**
     * Copies all seventeen constructor fields; tags is not copied and starts null on the copy.
     */
    fun copy() :CycleElement {
        return CycleElement(cycleActivityId,
                            cycleId,
                            indexInCycle,
                            isBreak,
                            label,
                            colorIndex,
                            room,
                            startHour,
                            startMinute,
                            durationInMinutes,
                            lastAlarmTimestamp,
                            reminderActive,
                            reminderTimerInMinutes,
                            reminderIsAlarm,
                            notificationRingtoneId,
                            alarmRingtoneId,
                            doNotDisturb)
    }
    override fun getUniqueId() = cycleActivityId
    override fun getId() = lastAlarmTimestamp
    override fun getRoom() = "cycle_element"
    override fun getIndexInCycle() = indexInCycle
    override fun setIndexInCycle(indexInCycle: Int) {
        this.indexInCycle = indexInCycle
    }
    override fun isBreak() = isBreak
    /**
     * A stored -1 maps to 0; any other value is a position in IntegerListHolder.integerList, which
     * must be set and long enough. For example, a stored 2 returns integerList[2].
     */
    override fun getColorIndex() = if (colorIndex == -1) 0 else IntegerListHolder.integerList!![colorIndex]
    override fun getLabel() = label
    override fun getDescription() = room
    /**
     * Puts startHour and startMinute into today's date and formats that with the same-day
     * formatter, which must be set; for example, 9 and 5 format a 09:05 time, followed by ", " and
     * the cycle element label.
     */
    override fun getDisplayName2(context: Context)  = DateFormatter.dateFormatSameDay!!.format(Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, startHour)
        set(Calendar.MINUTE, startMinute)
    }.time) +
            ", " + context.getString(R.string.cycle_element)
    override fun getReminder(): Reminder {
        // The arguments here run active, alarm flag, notification ringtone, alarm ringtone, then
        // timer, which is not the order the fields are declared in.
        return Reminder(reminderActive, reminderIsAlarm, notificationRingtoneId, alarmRingtoneId, reminderTimerInMinutes)
    }

    override fun getStartHour() = startHour
    override fun getStartMinute() = startMinute
    override fun getDurationInMinutes() = durationInMinutes
    override fun getTags() = tags ?: ArrayList<Tag>()
    fun isDoNotDisturb() = doNotDisturb
    /**
     * Returns the raw stored index, including -1, unlike getColorIndex, which resolves it to a
     * list value.
     */
    fun getColorListIndex() = colorIndex
    fun setColorListIndex(colorIndex: Int) {
        this.colorIndex = colorIndex
    }
    override fun getLastAlarmTimestamp() = cycleId

    /**
     * Reads in exactly the order writeToParcel writes, with each boolean stored as an int that is
     * true when it is not 0.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readLong(),
            parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readLong(),
            parcel.readInt() != 0,
            parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt() != 0
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Adding or reordering a field needs the same change in the Parcel constructor, and in copy,
     * equals and hashCode to keep them whole.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(cycleActivityId)
        parcel.writeLong(cycleId)
        parcel.writeInt(indexInCycle)
        parcel.writeInt(if (isBreak) { 1} else { 0 })
        parcel.writeString(label)
        parcel.writeInt(colorIndex)
        parcel.writeString(room)
        parcel.writeInt(startHour)
        parcel.writeInt(startMinute)
        parcel.writeInt(durationInMinutes)
        parcel.writeLong(lastAlarmTimestamp)
        parcel.writeInt(if (reminderActive) { 1} else { 0 })
        parcel.writeInt(reminderTimerInMinutes)
        parcel.writeInt(if (reminderIsAlarm) { 1} else { 0 })
        parcel.writeInt(notificationRingtoneId)
        parcel.writeInt(alarmRingtoneId)
        parcel.writeInt(if (doNotDisturb) { 1} else { 0 })
    }

    companion object CREATOR : Parcelable.Creator<CycleElement> {
        override fun createFromParcel(parcel: Parcel): CycleElement {
            return CycleElement(parcel)
        }

        override fun newArray(size: Int): Array<CycleElement?> {
            return arrayOfNulls(size)
        }
    }
    /**
     * Compares all seventeen constructor fields but not tags, so two elements that differ only in
     * their loaded tags are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return (other is CycleElement) && (cycleActivityId == other.cycleActivityId) &&
                (cycleId == other.cycleId) &&
                (indexInCycle == other.indexInCycle) &&
                (isBreak == other.isBreak) &&
                (label == other.label) &&
                (colorIndex == other.colorIndex) &&
                (room == other.room) &&
                (startHour == other.startHour) &&
                (startMinute == other.startMinute) &&
                (durationInMinutes == other.durationInMinutes) &&
                (lastAlarmTimestamp == other.lastAlarmTimestamp) &&
                (reminderActive == other.reminderActive) &&
                (reminderTimerInMinutes == other.reminderTimerInMinutes) &&
                (reminderIsAlarm == other.reminderIsAlarm) &&
                (notificationRingtoneId == other.notificationRingtoneId) &&
                (alarmRingtoneId == other.alarmRingtoneId) &&
                (doNotDisturb == other.doNotDisturb)
    }

    /**
     * Combines the same seventeen fields as equals with a factor of 31, so equal elements always
     * give the same hash.
     */
    override fun hashCode(): Int {
        var result = cycleActivityId.hashCode()
        result = 31 * result + cycleId.hashCode()
        result = 31 * result + indexInCycle
        result = 31 * result + (if (isBreak) 1 else 0)
        result = 31 * result + label.hashCode()
        result = 31 * result + colorIndex
        result = 31 * result + room.hashCode()
        result = 31 * result + startHour
        result = 31 * result + startMinute
        result = 31 * result + durationInMinutes
        result = 31 * result + lastAlarmTimestamp.hashCode()
        result = 31 * result + (if (reminderActive) 1 else 0)
        result = 31 * result + reminderTimerInMinutes
        result = 31 * result + (if (reminderIsAlarm) 1 else 0)
        result = 31 * result + notificationRingtoneId
        result = 31 * result + alarmRingtoneId
        result = 31 * result + (if (doNotDisturb) 1 else 0)
        return result
    }

    override fun toString(): String {
        return super.toString()
    }


}
