package app.week.refresh

import android.content.Context
import app.state.DataLoadViewModel
import app.util.IntegerListHolder

/**
 * Reloads data, then fills this checker's week fields before marking the load done.
 */
suspend fun DataPresenceChecker.refreshWeeks(context: Context, dayOfWeek: Int, hourOfDay: Int) {
    loadData(context)
    // Random colour index in [0, size); a null or empty colour list gives 0.
    colorIndex = (Math.random() * (IntegerListHolder.integerList?.size ?: 0)).toInt()
    daysOfWeek = arrayListOf(dayOfWeek)
    this.weeks = ArrayList(allWeeks)
    startHour = hourOfDay
    durationInMinutes = 60
    setLoadState(DataLoadViewModel.LoadState.LOADED)
    notifyDataLoaded()
}
