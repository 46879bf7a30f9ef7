/*
 * Holds the editing state of one cycle and fills in new cycle elements from what the existing ones
 * have in common. A new element copies the most frequent start time, reminder, colour and duration
 * of the non-break elements. The do-not-disturb flag is set when at least half of those elements
 * use it. Two helpers move a Calendar forward to the next selected day of the week and the next
 * selected week. Both helpers change the Calendar they are given and return the Week that matches
 * it.
 */
package app.cycle.activity.list

import android.util.SparseIntArray
import app.cycle.Cycle
import app.cycle.CycleElement
import app.data.join.Week
import app.reminder.Reminder
import app.timetable.view.CalendarUtils
import app.timetable.view.EditCycleViewModel
import app.util.IntegerListHolder
import java.util.Calendar

abstract class CycleScheduleEditor : EditCycleViewModel() {

    var cycle: Cycle? = null
    /**
     * The element the picker was opened for; several of the overrides below read their answer from
     * it.
     */
    var pickerOpenedForActivity: CycleElement? = null
    var pickerOpenedForAdapterPosition = 0
    internal var weeks = ArrayList<Week>()
    var cycleActivities = ArrayList<CycleElement>()
    /**
     * Set when the editor is created, so it holds that moment until something assigns a new value.
     */
    var calendarLaunchedForDay = Calendar.getInstance()

    override fun cycleId(): Int = 0

    /**
     * Each override that reads pickerOpenedForActivity falls back to 0 or false when no element is
     * picked.
     */
    override fun weekCount(): Int = pickerOpenedForActivity?.reminderTimerInMinutes ?: 0
    override fun currentDayIndex(): Int = 0
    override fun selectedDaysOfWeek(): ArrayList<Int> = cycle?.daysOfWeek ?: arrayListOf()
    override fun selectedWeeks(): ArrayList<Week> = weeks
    override fun isNotificationEnabled(): Boolean = pickerOpenedForActivity?.reminderIsAlarm ?: false
    override fun isDeleting(): Boolean = pickerOpenedForActivity?.reminderActive ?: false

    fun addDefaultCycleActivity() {
        val calendar = getMostCommonTime()

        // Activities of the cycle that are not breaks
        val allWorkActivities = cycleActivities.filter { !it.isBreak }

        // The index counts every element, breaks included, so the new element goes at the end of
        // the cycle.
        val order = cycleActivities.size

        //Most common reminder
        val reminder = if (allWorkActivities.isEmpty()) {
            Reminder(false, false, 0, 0, 0)
        } else {
            val reminderCounts = hashMapOf<Reminder, Int>()
            var mostCommonReminder = Reminder(false, false, 0, 0, 0)
            var reminderCount = 0
            for (activity in allWorkActivities) {
                val reminder = Reminder(
                    activity.reminderActive,
                    activity.reminderIsAlarm,
                    activity.notificationRingtoneId,
                    activity.alarmRingtoneId,
                    activity.reminderTimerInMinutes
                )
                val count = reminderCounts.getOrElse(reminder) { 0 } + 1
                // A tie replaces the current winner only if that winner is inactive. For example,
                // with an inactive reminder followed by an active one, each counted once, the
                // active one wins.
                if (count > reminderCount || (count == reminderCount && !mostCommonReminder.reminderIsActive)) {
                    reminderCount = count
                    mostCommonReminder = reminder
                }
                reminderCounts[reminder] = count
            }
            mostCommonReminder
        }

        //Most common color
        val colorIndex = if (allWorkActivities.isEmpty()) {
            (0 until IntegerListHolder.integerList!!.size).random()
        } else {
            val colorCounts = SparseIntArray()
            var mostCommonColor = 0
            var colorCount = 0
            for (activity in allWorkActivities) {
                val count = colorCounts.get(activity.colorIndex, 0) + 1
                // Only a strictly higher count changes the winner, so on a tie the value that
                // reached that count first wins. For colours 2,5,5,2, colour 5 reaches 2 first and
                // is kept.
                if (count > colorCount) {
                    mostCommonColor = activity.colorIndex
                    colorCount = count
                }
                colorCounts.put(activity.colorIndex, count)
            }
            mostCommonColor
        }

        //Most common duration
        val duration = if (allWorkActivities.isEmpty()) {
            60
        } else {
            val minuteCounts = SparseIntArray()
            var mostCommonDuration = 0
            var minuteCount = 0
            for (activity in allWorkActivities) {
                val count = minuteCounts.get(activity.durationInMinutes, 0) + 1
                if (count > minuteCount) {
                    mostCommonDuration = activity.durationInMinutes
                    minuteCount = count
                }
                minuteCounts.put(activity.durationInMinutes, count)
            }
            mostCommonDuration
        }

        // Do not disturb when at least half of the activities use it
        val dnd = if (allWorkActivities.isEmpty()){
            false
        }else{
            var dndCount = 0
            var nondndCount = 0
            for (activity in allWorkActivities) {
                if(activity.doNotDisturb){
                    dndCount++
                }else{
                    nondndCount++
                }
            }
            // Equal counts count as at least half, so two elements with the flag and two without
            // give true.
            dndCount >= nondndCount
        }

        val cycleActivity = CycleElement(
            startHour = calendar.get(Calendar.HOUR_OF_DAY),
            startMinute = calendar.get(Calendar.MINUTE),
            colorIndex = colorIndex,
            indexInCycle = order,
            durationInMinutes = duration,

            // Reminder
            reminderActive = reminder.reminderIsActive,
            reminderIsAlarm = reminder.reminderIsAlarm,
            alarmRingtoneId = reminder.alarmRingtoneId,
            notificationRingtoneId = reminder.notificationRingtoneId,
            reminderTimerInMinutes = reminder.reminderTimerInMinutes,
            doNotDisturb = dnd
        )
        cycleActivities.add(cycleActivity)
    }

    /**
     * Start times are compared as minutes since midnight. With no work elements the count stays 0,
     * and the result is midnight of the current day.
     */
    open fun getMostCommonTime(): Calendar {
        // Most common start time of day, counted in minutes
        val workActivities = this.cycleActivities.filter { !it.isBreak }
        val hashMap = SparseIntArray()
        var most = 0
        var mostCommonTime = 0
        for (activity in workActivities) {
            // For example, 9:30 becomes 570.
            val time = activity.startHour * 60 + activity.startMinute
            val freq = hashMap.get(time, 0) + 1
            if (freq > most) {
                most = freq
                mostCommonTime = time
            }
            hashMap.put(time, freq)
        }
        val result = Calendar.getInstance()
        CalendarUtils.resetToStartOfDay(result)
        // The minutes are split back into clock fields: 570 gives hour 9 and minute 30.
        result[Calendar.HOUR_OF_DAY] = mostCommonTime / 60
        result[Calendar.MINUTE] = mostCommonTime % 60
        return result
    }

    /**
     * Moves the given calendar forward one day at a time until its day of the week is in days. It
     * returns the cycle week for that date, which is the input week when no week boundary is
     * crossed.
     */
    fun findNextCalendarOfCycle(
        days: ArrayList<Int>,
        week: Week,
        calendar: Calendar
    ): Week {
        if (days.size == 0) throw RuntimeException("findNextCalendarOfCycle called with empty days")

        var day = calendar[Calendar.DAY_OF_WEEK]
        var resultWeek = week
        while (days.contains(day).not()) {
            val weekOfYear = calendar[Calendar.WEEK_OF_YEAR]
            calendar.add(Calendar.DAY_OF_WEEK, 1)
            // Each time a week boundary is crossed, the next selected week after the original
            // input week is looked up. That lookup can also move the calendar forward by the
            // unselected weeks it skips.
            if (weekOfYear != calendar[Calendar.WEEK_OF_YEAR]) resultWeek = findNextWeekOfCycle(week, calendar)
            day = calendar[Calendar.DAY_OF_WEEK]
        }
        return resultWeek
    }

    /**
     * Walks allWeeks in a loop, looking each week up by order + 1 modulo the list size. For
     * example, order 2 in a list of three wraps to index 0.
     */
    fun findNextWeekOfCycle(week: Week, calendar: Calendar): Week {
        if (weeks.size == 0) throw RuntimeException("findNextWeekOfCycle called with empty weeks")

        var nextWeek = allWeeks[(week.order + 1) % allWeeks.size]
        while (true) {
            // A week counts as selected when any entry in weeks has the same weekId.
            if (weeks.indexOfFirst { it.weekId == nextWeek.weekId } == -1) {
                nextWeek = allWeeks[(nextWeek.order + 1) % allWeeks.size]
                // The calendar moves one week forward for each unselected week skipped, so it
                // stays in step with the returned week.
                calendar.add(Calendar.WEEK_OF_YEAR, 1)
                continue
            }
            break
        }
        return nextWeek
    }
}
