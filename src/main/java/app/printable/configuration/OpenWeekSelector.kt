package app.printable.configuration

import android.view.View
import app.data.join.Week
import app.ui.weekpicker.WeekPicker
import com.melrotor.timetable.screens.printable.configuration.ActivityPrintableConfiguration

class OpenWeekSelector(val configuration: ActivityPrintableConfiguration) : (View) -> Unit {
    override fun invoke(view: View) {
        // Copies allWeeks into a new ArrayList, and selectedWeeks() is passed as the current
        // selection.
        val weekList = ArrayList<Week>()
        weekList.addAll(configuration.viewModel.allWeeks)

        val dialog = WeekPicker.newInstance(weekList, configuration.viewModel.selectedWeeks())
        dialog.listeners.add(configuration)
        dialog.show(configuration.supportFragmentManager)
    }
}
