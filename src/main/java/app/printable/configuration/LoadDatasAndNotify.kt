/*
 * Loads every week that has activities, then walks each week's days, scheduling an alarm for each
 * activity and appending it to the view model's elements. It then copies the weeks into
 * allowedWeeks and marks the model loaded before notifying observers.
 */
package app.printable.configuration

import android.content.Context
import app.data.join.Week
import app.data.join.getWeeksWithActivities
import app.core.timetable.screens.printable.configuration.PrintableConfigurationViewModel
import app.state.DataLoadViewModel

fun PrintableConfigurationViewModel.loadDatasAndNotify(context: Context) {
    allWeeks = ArrayList<Week>().apply { addAll(getWeeksWithActivities(context)) }

    allWeeks.forEach {
        // Days are visited by position from 0 to size minus one, so each day's list is read once
        // whatever its key.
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

    // Separate list from allWeeks, so later changes to allowedWeeks leave allWeeks intact.
    allowedWeeks = ArrayList(allWeeks)

    // The state is set before notifying, so observers see LOADED when they react.
    setLoadState(DataLoadViewModel.LoadState.LOADED)
    notifyDataLoaded()
}
