package app.week.refresh

import android.content.Context
import app.state.DataLoadViewModel
import app.util.IntegerListHolder

/**
 * Reloads data, then fills this checker's week fields before marking the load done.
 */
suspend fun DataPresenceChecker.refreshWeeks(context: Context, weekId: Int, weekIndex: Int) {
    loadData(context)
    // Random index in [0, size); a null or empty currentJSINT gives 0.
    startHour = (Math.random() * (IntegerListHolder.currentJSINT?.size ?: 0)).toInt()
    daysOfWeek = mutableListOf(weekId)
    this.weeks = allWeeks.toMutableList()
    startMinute = weekIndex
    colorIndex = 60
    updateLoadState(DataLoadViewModel.LoadState.LOADED)
    notifyDataLoaded()
}
