/*
 * Loads and holds the data shared by the cycle edit screens. loadData fills this state from the
 * database and application settings, and subclasses supply the current selection through the
 * abstract methods. The regular activities and cycle activities are merged into one element list,
 * and each one has its alarm scheduled as it is loaded. That list is then reduced to one
 * autocomplete item per distinct content, and the week list and tag labels are loaded last.
 * CurrentWeekOffsetComparator reads allWeeks and currentWeekIndex, so it only gives useful results
 * after loadData has run.
 */
package app.timetable.view

import android.content.Context
import app.adapter.AutocompleteActivityAdapter
import app.cycle.CycleActivityDaoImpl
import app.data.dao.ActivityRoomDao
import app.data.dao.TagRoomDao
import app.data.join.Week
import app.data.join.getWeeksSinceFirstLaunch
import app.element.TimetableElement
import app.state.DataLoadViewModel
import com.melrotor.timetable.TimetableApplication
import com.melrotor.timetable.database.TimetableDatabase

abstract class EditCycleViewModel : DataLoadViewModel<DataLoadViewModel.Listener>() {

    var remindersAreEnabled = false
    var notificationsAreEnabled = false
    var allTimetableElements = ArrayList<TimetableElement>()
    var allTimetableElementsForAutocompleAdapter = ArrayList<AutocompleteActivityAdapter.AutocompleteItem>()
    var allWeeks = ArrayList<Week>()
    var allTags = ArrayList<String>()
    /**
     * Stays -1 until loadData sets it to the number of weeks since first launch.
     */
    var currentWeekIndex = -1

    abstract fun selectedDaysOfWeek(): ArrayList<Int>
    abstract fun currentDayIndex(): Int
    abstract fun weekCount(): Int
    abstract fun selectedWeeks(): ArrayList<Week>
    abstract fun isNotificationEnabled(): Boolean
    abstract fun isDeleting(): Boolean
    abstract fun cycleId(): Int

    /**
     * Writes each day followed by "@" and then drops the trailing separator: [1, 3, 5] gives
     * "1@3@5@", which becomes "1@3@5". An empty list gives "".
     */
    fun joinDaysOfWeek(daysOfWeek: ArrayList<Int>): String {
        val sb = StringBuilder()

        for (day in daysOfWeek) {
            sb.append("" + day + "@")
        }

        val result = sb.toString()
        return if (result.isEmpty()) "" else result.substring(0, result.length - 1)
    }

    /**
     * Runs every database query synchronously on the calling thread; LoadCycleCoroutine calls it
     * first, before it reads the cycle.
     */
    fun loadData(context: Context) {
        val timetableDatabase = TimetableDatabase.getInstance(context)
        currentWeekIndex = getWeeksSinceFirstLaunch(context)
        remindersAreEnabled = TimetableApplication.isRemindersEnabled(context)
        notificationsAreEnabled = TimetableApplication.areNotificationChannelsEnabled(context)

        // The casts to the concrete DAO types are needed to reach getAll for activities and cycle
        // activities.
        val activities = ArrayList((timetableDatabase.activityRoomDao() as ActivityRoomDao).getAll())
        activities.forEach { a -> a.scheduleAlarm(context) }
        allTimetableElements.addAll(activities)
        val cycleActivities = ArrayList((timetableDatabase.cycleActivityDao() as CycleActivityDaoImpl).getAll())
        cycleActivities.forEach { a -> a.scheduleAlarm(context) }
        allTimetableElements.addAll(cycleActivities)
        // One autocomplete entry per distinct combination of element content
        allTimetableElementsForAutocompleAdapter = ArrayList(
            allTimetableElements.distinctBy {
                // The key leaves out alarmRingtoneId and compares tags only by label, so elements that
                // differ only there share one entry. distinctBy keeps the first one seen, which
                // puts regular activities ahead of cycle activities.
                listOf(
                    it.indexInCycle, it.label, it.description, it.durationInMinutes, it.tags.map { tag -> tag.label }, it.reminder.reminderIsActive,
                    it.reminder.reminderTimerInMinutes, it.reminder.reminderIsAlarm, it.reminder.notificationRingtoneId, it.isBreak)
            }.map {
                // alarmRingtoneId and the full tag objects come from the first element of each
                // group, because the key above leaves them out.
                AutocompleteActivityAdapter.AutocompleteItem(
                    it.indexInCycle, it.label, it.description, it.durationInMinutes, it.tags, it.reminder.reminderIsActive, it.reminder.reminderTimerInMinutes,
                    it.reminder.reminderIsAlarm, it.reminder.notificationRingtoneId, it.reminder.alarmRingtoneId, it.isBreak
                )
            }
        )

        allWeeks = ArrayList(timetableDatabase.weekDao().getAll())
        // Only the tag labels are kept, not the tag objects.
        allTags = ArrayList((timetableDatabase.tagRoomDao() as TagRoomDao).all.map { tag -> tag.label })
    }
}
