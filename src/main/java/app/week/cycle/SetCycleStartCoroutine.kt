package app.week.cycle

import android.content.Context
import app.cycle.Cycle
import app.state.DataLoadViewModel
import java.util.Calendar

suspend fun StartHourCalendarCycle.setCycleStart(context: Context, firstDayOfCycle: Calendar, startHour: Int) {
    loadData(context)
    this@setCycleStart.weeks = allWeeks.toMutableList()
    this@setCycleStart.startHour = startHour
    // Copies the instant, so later edits to firstDayOfCycle leave calendarLaunchedForDay
    // unchanged.
    calendarLaunchedForDay.time = firstDayOfCycle.time
    // Days 1 to 7 separated by '@', with modulo off.
    cycle = Cycle(
        cycleDurationInDays = 0,
        startDate = firstDayOfCycle.time,
        cycleDays = "1@2@3@4@5@6@7",
        isModuloActive = false
    )
    addDefaultCycleActivity()
    updateLoadState(DataLoadViewModel.LoadState.LOADED)
    notifyDataLoaded()
}
