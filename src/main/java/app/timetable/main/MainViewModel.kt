/*
 * Loads the weeks with their activities on a background executor. It tells listeners first that
 * loading began, then, on the main thread, that it ended. A single week also gets a copy moved one
 * week ahead.
 */
package app.timetable.main

import android.content.Context
import app.data.join.Week
import app.data.join.getWeeksWithActivities
import app.state.DataLoadViewModel
import app.util.BackgroundExecutor
import java.util.Calendar

/**
 * Holds the rotated weeks (current week first) with their activities for the render screens.
 */
open class MainViewModel : DataLoadViewModel<MainViewModel.ButtonClickListener>() {

    var weeks = ArrayList<Week>()

    // With a single week, pages of the next calendar week show it again, with next week's dates.
    var nextWeek: Week? = null

    // True until the screen has been centred on the current time once.
    var needsRefresh = true

    fun refresh(context: Context, force: Boolean) {
        // Without force, only the first call loads.
        if (!force && state != LoadState.INITIALIZED) return
        state = LoadState.LOADING
        // Called on the caller's thread, before the load starts.
        getListeners().forEach { it.onDataLoading() }
        val appContext = context.applicationContext
        BackgroundExecutor.executor.execute {
            weeks = ArrayList(getWeeksWithActivities(appContext).asList())
            // Null when there are zero weeks or several.
            nextWeek = weeks.singleOrNull()?.let { week ->
                week.copy().apply {
                    // Cloned so that the single week's own start date stays put.
                    firstDayOfWeek = (week.firstDayOfWeek.clone() as Calendar).apply { add(Calendar.WEEK_OF_YEAR, 1) }
                    loadActivities(appContext)
                }
            }
            state = LoadState.LOADED
            notifyDataLoaded()
        }
    }

    interface ButtonClickListener : DataLoadViewModel.Listener {
        fun onDataLoading() {}

        fun onButtonClicked() {}
    }
}
