package app.printable.configuration

import android.content.Context
import app.data.join.Week
import app.data.join.WeekProvider
import app.state.DataLoadViewModel

fun ViewModelPrintableConfiguration.loadDatasAndNotify(context: Context) {
    allWeeks = ArrayList<Week>().apply { addAll(WeekProvider.getWeeksWithActivities(context)) }

    allWeeks.forEach {
        val daysCount = it.activitiesByDay.size()
        for (i in 0 until daysCount) {
            val activities = it.activitiesByDay.valueAt(i)
            activities.forEach { activity ->

                // schedule activities
                activity.scheduleAlarm(context)

                // add activities to elements
                elements.add(activity)
            }
        }
    }

    // Separate list from allWeeks, so later changes to weeks leave allWeeks intact.
    weeks = ArrayList(allWeeks)

    // The state is set to LOADED before notifying, so anything reacting to the notification
    // already sees LOADED.
    updateLoadState(DataLoadViewModel.LoadState.LOADED)
    notifyDataLoaded()
}
