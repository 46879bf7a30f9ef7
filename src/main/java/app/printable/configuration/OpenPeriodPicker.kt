package app.printable.configuration

import android.view.View
import app.daypicker.DayPickerDialog
import com.melrotor.timetable.screens.printable.configuration.ActivityPrintableConfiguration

class OpenPeriodPicker(val configuration: ActivityPrintableConfiguration) : (View) -> Unit {
    override fun invoke(view: View) {
        // Starts from the current allowedDays. The chosen days come back through the
        // configuration activity as listener.
        val dialog = DayPickerDialog.newInstance(configuration.viewModel.allowedDays)
        dialog.listeners.add(configuration)
        dialog.show(configuration.supportFragmentManager)
    }
}
