/*
 * Click handler that checks the print configuration and starts generation only for premium users.
 * It needs at least one week, at least one day and an end time at least one hour after the start.
 * A user who passes the checks but isn't premium gets the premium prompt instead of generation.
 */
package app.printable.configuration

import android.view.View
import android.widget.Toast
import app.premium.PremiumPromptDialog
import com.melrotor.timetable.R
import com.melrotor.timetable.TimetableApplication
import com.melrotor.timetable.screens.printable.configuration.ActivityPrintableConfiguration

class ValidateSelection(val configuration: ActivityPrintableConfiguration) : (View) -> Unit {
    override fun invoke(view: View) {
        // Checks run in order, and only the first failure is shown. The end must be at least 60
        // minutes after the start: 9:00 to 10:00 (540 to 600) is accepted.
        val readyForGeneration = when {
            configuration.viewModel.getFilteredWeeks().isEmpty() -> {
                Toast.makeText(configuration, R.string.error_select_at_least_one_week, Toast.LENGTH_LONG).show()
                false
            }
            configuration.viewModel.allowedDays.isEmpty() -> {
                Toast.makeText(configuration, R.string.error_select_at_least_one_day, Toast.LENGTH_LONG).show()
                false
            }
            // Both times are minutes after midnight, so 9:00 to 9:59 (540 to 599) differs by 59
            // and is refused. An end before the start gives a negative difference and is refused
            // as well.
            configuration.viewModel.endTime - configuration.viewModel.startTime < 60 -> {
                Toast.makeText(configuration, R.string.error_end_hour_should_be_at_least_one_hour_after_start_hour, Toast.LENGTH_LONG).show()
                false
            }
            else -> {
                true
            }
        }
        if(readyForGeneration) {
            // The safe cast gives null when the application isn't a TimetableApplication, and null
            // counts as not premium.
            if ((configuration.application as? TimetableApplication)?.isPremium() == true) {
                configuration.startGeneration()
            } else {
                // The prompt is built with the activity, so the user sees it in place of
                // generation.
                val dialog = PremiumPromptDialog.newInstance(configuration)
                dialog.show(configuration.supportFragmentManager)
            }
        }
    }
}
