/*
 * Click handler that opens a time picker seeded from startTime, kept as minutes after midnight;
 * StartTimeListener writes the chosen time back.
 */
package app.printable.configuration

import android.app.TimePickerDialog
import android.text.format.DateFormat
import android.view.View
import com.melrotor.timetable.screens.printable.configuration.ActivityPrintableConfiguration

class OpenStartTimePicker(val configuration: ActivityPrintableConfiguration) : (View) -> Unit {
    override fun invoke(view: View) {
        // A startTime of 540 opens at 9:00, since 540 / 60 = 9 and 540 % 60 = 0.
        val dialog = TimePickerDialog(
            configuration,
            StartTimeListener(this),
            configuration.viewModel.startTime / 60,
            configuration.viewModel.startTime % 60,
            DateFormat.is24HourFormat(configuration)
        )
        dialog.show()
    }
}
