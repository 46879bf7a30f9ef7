/*
 * Fills an EditCycleScheduleEditor with one cycle and its weeks. invoke first loads the shared
 * data, then reads the cycle row and its joined weeks through raw Room queries on the DAOs'
 * database. It orders and renumbers the activities relative to the launch day, saves snapshots of
 * the loaded state, and finally marks the load state and notifies listeners.
 */
package app.ui.screens.timetable.edit.cycle

import android.content.Context
import androidx.room.RoomSQLiteQuery
import app.cycle.Cycle
import app.cycle.CycleDaoImpl
import app.data.join.Week
import app.main.timetable.screens.timetable.edition.edit.cycle.EditCycleScheduleEditor
import app.state.DataLoadViewModel
import com.melrotor.timetable.database.TimetableDatabase
import kotlinx.coroutines.CoroutineScope
import java.util.Calendar

class LoadCycleCoroutine(
    private val viewModel: EditCycleScheduleEditor,
    private val calendar: Calendar,
    private val context: Context,
    private val cycleId: Long
) {

    lateinit var scope: CoroutineScope

    operator fun invoke() {
        // Copies the time instead of sharing the Calendar instance.
        viewModel.calendarLaunchedForDay.time = calendar.time
        viewModel.setLoadState(DataLoadViewModel.LoadState.LOADING)
        viewModel.loadData(context)
        val timetableDatabase = TimetableDatabase.getInstance(context)
        val cycleDao = timetableDatabase.cycleDao() as CycleDaoImpl
        // Each acquired query is released in a finally block together with its cursor, even when a
        // column lookup throws.
        val cycleQuery = RoomSQLiteQuery.acquire("select * from cycle where id_cycle = ?", 1)
        cycleQuery.bindLong(1, cycleId)
        val cycleCursor = cycleDao.__db.query(cycleQuery, null)
        val cycle = try {
            val idIndex = cycleCursor.getColumnIndexOrThrow("id_cycle")
            val startDateIndex = cycleCursor.getColumnIndexOrThrow("start_date_timestamp")
            val daysOfWeekIndex = cycleCursor.getColumnIndexOrThrow("days_of_week")
            val isDeletingIndex = cycleCursor.getColumnIndexOrThrow("is_deleting")
            // If no row matches, this yields null, which the !! at the loadActivities call turns
            // into an exception.
            if (cycleCursor.moveToFirst()) {
                val cycleIdValue = cycleCursor.getLong(idIndex)
                val startTimestamp = if (cycleCursor.isNull(startDateIndex)) null else cycleCursor.getLong(startDateIndex)
                val startDate = cycleDao.__dateConverter.longToDate(startTimestamp)
                val daysOfWeek = cycleCursor.getString(daysOfWeekIndex)
                // is_deleting is stored as an integer; any nonzero value means true.
                val isDeleting = cycleCursor.getInt(isDeletingIndex) != 0
                Cycle(cycleIdValue, startDate!!, daysOfWeek, isDeleting)
            } else {
                null
            }
        } finally {
            cycleCursor.close()
            cycleQuery.release()
        }
        cycle!!.loadActivities(context)
        viewModel.cycle = cycle
        // The new list holds the same element objects as cycle.activities.
        viewModel.cycleActivities = ArrayList(cycle.activities ?: emptyList())
        cycle.activities?.forEach { activity -> activity.scheduleAlarm(context) }

        // When no element matches the launched day, the order and indices are left as loaded.
        val day = cycle.getActivityForCalendar(viewModel.calendarLaunchedForDay)
        if (day != null) {
            if (viewModel.cycleActivities.size > 1) {
                // With 4 elements and the launched day at index 2, indices 2, 3, 0 and 1 get
                // offsets 0, 1, 2 and 3, so the launched day comes first. Renumbering then makes
                // it index 0.
                viewModel.cycleActivities.sortWith(CycleOffsetComparator(day, viewModel))
            }

            // Must come after the sort, because the comparator reads indexInCycle. cycleActivities
            // holds the same objects as cycle.activities, so those are renumbered too.
            viewModel.cycleActivities.forEachIndexed { index, element -> element.setIndexInCycle(index) }
        }

        // This snapshot is taken after renumbering, so it records the new indices.
        viewModel.originalElements = ArrayList(viewModel.cycleActivities.map { it.copy() })
        val weekCycleDao = timetableDatabase.weekCycleDao() as app.data.join.WeekCycleDaoImpl
        val weekQuery = RoomSQLiteQuery.acquire(
            "select week.* from week_cycle_join inner join week on week.id_week = week_cycle_join.id_week where id_cycle = ?",
            1
        )
        weekQuery.bindLong(1, cycleId)
        val weekCursor = weekCycleDao.__db.query(weekQuery, null)
        val weeks = try {
            val weekIdIndex = weekCursor.getColumnIndexOrThrow("id_week")
            val labelIndex = weekCursor.getColumnIndexOrThrow("label")
            val orderIndex = weekCursor.getColumnIndexOrThrow("order")
            val colorIndex = weekCursor.getColumnIndexOrThrow("color_index")
            // Sizes the list from the cursor's row count.
            val result = ArrayList<Week>(weekCursor.count)
            while (weekCursor.moveToNext()) {
                val weekId = weekCursor.getLong(weekIdIndex)
                val label = weekCursor.getString(labelIndex)
                val order = weekCursor.getInt(orderIndex)
                val colorIndexValue = weekCursor.getInt(colorIndex)
                result.add(Week(weekId, label, order, colorIndexValue))
            }
            result
        } finally {
            weekCursor.close()
            weekQuery.release()
        }
        viewModel.weeks = ArrayList(weeks)
        // This is a separate list, but it holds the same Week objects.
        viewModel.originalWeeks = ArrayList(viewModel.weeks)
        viewModel.originalCycle = Cycle(
            cycle.cycleId,
            cycle.startDate,
            cycle.strDaysOfWeek,
            cycle.isDeleting
        )
        // The original cycle gets its own copies of the renumbered activities.
        viewModel.originalCycle!!.activities = ArrayList(cycle.activities?.map { it.copy() } ?: emptyList())
        // LOADED is set before the notification, so listeners see the finished state.
        viewModel.setLoadState(DataLoadViewModel.LoadState.LOADED)
        viewModel.notifyDataLoaded()
    }
}
