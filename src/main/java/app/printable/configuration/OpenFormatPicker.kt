/*
 * A click handler that opens a FormatPickerDialog on the configuration activity's fragment
 * manager, with that activity listening to the picker.
 */
package app.printable.configuration

import android.view.View
import app.printable.configuration.format.FormatPickerDialog
import com.melrotor.timetable.screens.printable.configuration.ActivityPrintableConfiguration

/**
 * Implementing the function type (View) -> Unit lets an instance stand wherever a Kotlin click
 * lambda is accepted.
 */
class OpenFormatPicker(val configuration: ActivityPrintableConfiguration) : (View) -> Unit {
    override fun invoke(view: View) {
        // Opens a FormatPickerDialog tagged with an empty string, with the configuration activity
        // registered as its listener first.
        val formatPickerDialog = FormatPickerDialog()
        formatPickerDialog.listeners.add(configuration)
        val fragmentManager = configuration.supportFragmentManager
        formatPickerDialog.show(fragmentManager, "")
    }
}
