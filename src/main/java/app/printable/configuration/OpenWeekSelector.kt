/*
 * Click handler that opens the week picker over all weeks of the view model, with the filtered
 * weeks preselected. The chosen weeks return to the activity, which is registered as listener.
 */
package app.printable.configuration

import android.view.View
import app.data.join.Week
import app.ui.weekpicker.WeekPickerDialog
import com.melrotor.timetable.screens.printable.configuration.ActivityPrintableConfiguration

class OpenWeekSelector(val configuration: ActivityPrintableConfiguration) : (View) -> Unit {
    override fun invoke(view: View) {
        // Copies allWeeks into a new ArrayList, and getFilteredWeeks() is passed as the current
        // selection.
        val weekList = ArrayList<Week>()
        weekList.addAll(configuration.viewModel.allWeeks)

        val dialog = WeekPickerDialog.newInstance(weekList, configuration.viewModel.getFilteredWeeks())
        // The listener is registered before show, so the activity receives the selection.
        dialog.listeners.add(configuration)
        dialog.show(configuration.supportFragmentManager)
    }
}
