/*
 * Writes the view model's whole week list, with its current order values, to the week table.
 */
package app.week.list

import android.content.Context
import com.melrotor.timetable.database.TimetableDatabase

suspend fun saveWeekOrder(viewModel: WeekListViewModel, context: Context) {
    // Nothing is written before the weeks are loaded; the whole list is saved so every order field
    // matches.
    viewModel.weeks?.let {
        TimetableDatabase.getInstance(context).weekDao().update(it)
    }
}
