/*
 * Fills an EditWeekViewModel synchronously from the timetable database and marks it loaded. With
 * weekId -1 it loads the whole week list for a new week. Otherwise it runs a hand-built Room query
 * for that one week and copies its label and color index into the view model.
 */
package app.ui.weekedit

import android.content.Context
import androidx.room.RoomSQLiteQuery
import app.data.join.Week
import app.data.join.WeekDaoImpl
import app.state.DataLoadViewModel
import com.melrotor.timetable.database.TimetableDatabase

fun loadWeek(
        viewModel: EditWeekViewModel,
        context: Context,
        weekId: Long
) {
    if (weekId == -1L) {
        viewModel.weeks = ArrayList(TimetableDatabase.getInstance(context).weekDao().all)
        viewModel.weekCount = viewModel.weeks.size
        viewModel.setLoadState(DataLoadViewModel.LoadState.LOADED)
        viewModel.notifyDataLoaded()
    } else {
        val weekDao = TimetableDatabase.getInstance(context).weekDao() as WeekDaoImpl
        // The query has one bind argument, set to weekId below; the finally block closes the
        // cursor and returns the query to Room's pool.
        val query = RoomSQLiteQuery.acquire("select * from week where id_week = ?", 1)
        query.bindLong(1, weekId)
        var week: Week? = null
        val cursor = weekDao.db.query(query, null)
        try {
            val idWeekColumn = cursor.getColumnIndexOrThrow("id_week")
            val labelColumn = cursor.getColumnIndexOrThrow("label")
            val orderColumn = cursor.getColumnIndexOrThrow("order")
            val colorIndexColumn = cursor.getColumnIndexOrThrow("color_index")
            // Only the first row is read; an empty result leaves week null.
            if (cursor.moveToFirst()) {
                week = Week(
                        cursor.getLong(idWeekColumn),
                        cursor.getString(labelColumn),
                        cursor.getInt(orderColumn),
                        cursor.getInt(colorIndexColumn)
                )
            }
        } finally {
            cursor.close()
            query.release()
        }
        viewModel.selectedWeek = week
        viewModel.label = viewModel.selectedWeek!!.label
        viewModel.colorIndex = viewModel.selectedWeek!!.colorIndex
        viewModel.setLoadState(DataLoadViewModel.LoadState.LOADED)
        viewModel.notifyDataLoaded()
    }
}
