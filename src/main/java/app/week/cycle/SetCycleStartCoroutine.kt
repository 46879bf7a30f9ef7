/*
 * Prepares the editor for a new cycle that starts on a chosen day and hour: it loads stored data,
 * copies the weeks, builds a seven-day cycle, adds a default activity, then reports the data as
 * loaded.
 */
package app.week.cycle

import android.content.Context
import app.cycle.Cycle
import app.state.DataLoadViewModel
import java.util.Calendar

suspend fun StartHourCalendarCycle.setCycleStart(context: Context, firstDayOfCycle: Calendar, startHour: Int) {
    loadData(context)
    // A fresh list, so edits to weeks leave allWeeks unchanged.
    this@setCycleStart.weeks = ArrayList(allWeeks)
    this@setCycleStart.startHour = startHour
    calendarLaunchedForDay.time = firstDayOfCycle.time
    // A new cycle (id 0) on days 1 to 7 separated by '@'.
    cycle = Cycle(
        cycleId = 0,
        startDate = firstDayOfCycle.time,
        strDaysOfWeek = "1@2@3@4@5@6@7",
        isDeleting = false
    )
    addDefaultCycleActivity()
    setLoadState(DataLoadViewModel.LoadState.LOADED)
    notifyDataLoaded()
}
