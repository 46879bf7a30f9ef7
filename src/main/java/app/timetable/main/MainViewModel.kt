package app.timetable.main

import android.content.Context
import app.data.join.Week
import app.data.join.getWeeksWithActivities
import app.state.DataLoadViewModel
import app.util.BackgroundExecutor

/**
 * Holds the rotated weeks (current week first) with their activities for the render screens.
 */
open class MainViewModel : DataLoadViewModel<MainViewModel.ButtonClickListener>() {

    var weeks = ArrayList<Week>()

    // True until the screen has been centred on the current time once.
    var needsRefresh = true

    fun refresh(context: Context, force: Boolean) {
        if (!force && state != LoadState.INITIALIZED) return
        state = LoadState.LOADING
        getListeners().forEach { it.onDataLoading() }
        val appContext = context.applicationContext
        BackgroundExecutor.executor.execute {
            weeks = ArrayList(getWeeksWithActivities(appContext).asList())
            state = LoadState.LOADED
            notifyDataLoaded()
        }
    }

    interface ButtonClickListener : DataLoadViewModel.Listener {
        fun onDataLoading() {}

        fun onButtonClicked() {}
    }
}
