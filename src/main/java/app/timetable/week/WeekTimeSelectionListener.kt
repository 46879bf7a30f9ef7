package app.timetable.week

import android.view.View
import com.melrotor.timetable.screens.timetable.render.week_renderer.ActivityWeekRender
import java.util.Calendar

/**
 * Click handler that opens the add screen at the current hour on the selected week's first day, or
 * on today when there is no view model or week.
 */
internal class WeekTimeSelectionListener (private val render: ActivityWeekRender): (View?) -> Unit {

    override fun invoke(view: View?) {
        val calendar = Calendar.getInstance()
        val hour = calendar[Calendar.HOUR_OF_DAY]
        val viewModel = render.viewModelWeek
        // selectedWeek is used as an index into weeks.
        val selectedWeek = viewModel?.weeks?.get(viewModel.selectedWeek)
        calendar.time = selectedWeek?.firstDayOfWeek?.time ?: calendar.time
        render.showAddElementScreen(calendar, hour)
    }

}
