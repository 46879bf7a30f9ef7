/*
 * Holds the editable state of an activity being created or edited, on top of EditCycleViewModel,
 * and turns it into an Activity2 entity. Subclasses decide what counts as a change. The cycle-view
 * overrides each return one stored field, and toEntity copies every field into a new entity along
 * with the joined days and the tags.
 */
package app.activity.editor

import app.data.dao.Activity2
import app.data.dao.Tag
import app.data.join.Week
import app.timetable.view.EditCycleViewModel

abstract class ActivityModel : EditCycleViewModel() {
    abstract fun hasChanges(): Boolean
    /**
     * Every field starts at zero, false or empty until a subclass or caller fills it in.
     */
    var startHour = 0
    var startMinute = 0
    var durationInMinutes = 0
    var colorIndex = 0
    var reminderIsActive = false
    var doNotDisturb = false
    internal var reminderTimerInMinutes = 0
    internal var alarmRingtoneId = 0
    internal var notificationRingtoneId = 0
    var reminderIsAlarm = false
    var label = ""
    var tags = ArrayList<String>()
    var room = ""

    override fun cycleId() = notificationRingtoneId

    override fun currentDayIndex() = alarmRingtoneId

    override fun weekCount() = reminderTimerInMinutes

    override fun isDeleting() = reminderIsActive

    override fun isNotificationEnabled() = reminderIsAlarm

    internal var daysOfWeek = ArrayList<Int>()

    /**
     * Returns the model's own list, not a copy, so edits by callers change this model.
     */
    override fun selectedDaysOfWeek() = daysOfWeek

    internal var weeks = ArrayList<Week>()

    /**
     * Returns the stored list itself, just as selectedDaysOfWeek does.
     */
    override fun selectedWeeks() = weeks

    /**
     * Each tag string becomes a Tag built from its label, collected into a new list; tags ["gym",
     * "yoga"] give two Tag objects, and an empty list gives none.
     */
    fun toEntity(): Activity2 {
        return Activity2(
            strDaysOfWeek = joinDaysOfWeek(daysOfWeek),
            reminderEnabled = reminderIsActive,
            reminderOffset = reminderTimerInMinutes,
            enabled = doNotDisturb,
            reminderFlag = alarmRingtoneId,
            reminderRepeat = notificationRingtoneId,
            label = label,
            room = room,
            startHour = startHour,
            startMinute = startMinute,
            duration = durationInMinutes,
            periodIndex = colorIndex,
            reminderAlarm = reminderIsAlarm
        ).apply { tags = ArrayList(this@ActivityModel.tags.map { Tag(label = it) }) }
    }
}
