/*
 * Click handler that opens a time picker seeded from endTime, kept as minutes after midnight;
 * EndTimeListener writes the chosen time back.
 */
package app.printable.configuration

import android.app.TimePickerDialog
import android.text.format.DateFormat
import android.view.View
import com.melrotor.timetable.screens.printable.configuration.ActivityPrintableConfiguration

class OpenEndTimePicker(val configuration: ActivityPrintableConfiguration) : (View) -> Unit {
    override fun invoke(view: View) {
        // An endTime of 1050 opens at 17:30, since 1050 / 60 = 17 and 1050 % 60 = 30.
        val dialog = TimePickerDialog(
            configuration,
            EndTimeListener(this),
            configuration.viewModel.endTime / 60,
            configuration.viewModel.endTime % 60,
            DateFormat.is24HourFormat(configuration)
        )
        dialog.show()
    }
}
