/*
 * Loads the weeks, sorts them around the current week's offset, and turns list positions back into
 * stored orders.
 */
package app.week.list

import android.content.Context
import app.data.join.Week
import app.data.join.getWeeksSinceFirstLaunch
import app.state.DataLoadViewModel
import com.melrotor.timetable.database.TimetableDatabase

class WeekListViewModel : DataLoadViewModel<DataLoadViewModel.Listener>() {

    /**
     * Rotation offset of the current week; the list starts with the week whose order matches it.
     */
    var offset = 0

    var weeks: ArrayList<Week>? = null

    fun loadWeeks(context: Context) {
        val list = ArrayList(TimetableDatabase.getInstance(context).weekDao().getAll())
        offset = getWeeksSinceFirstLaunch(context)
        list.sortWith(OffsetWeekComparator(this, list))
        weeks = list
        setLoadState(LoadState.LOADED)
        // The state is LOADED before listeners are told, so they see weeks as ready.
        notifyDataLoaded()
    }

    /**
     * Gives each week the order that puts it at its list position, counted from the current week.
     */
    fun updateOrders() {
        val list = weeks ?: return
        // Example with three weeks and offset 4: index 0 gets (4 % 3 + 3) % 3 = 1, and offset -1
        // gives index 0 order 2. An empty list runs no iteration, so there is no modulo by zero.
        list.forEachIndexed { index, week ->
            week.order = ((index + offset) % list.size + list.size) % list.size
        }
    }
}
