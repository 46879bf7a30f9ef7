/*
 * Click handler that opens the element picker with each distinct element label in sorted order,
 * preselecting filteredElements. The activity is registered as listener, so the choice returns to
 * it.
 */
package app.printable.configuration

import android.view.View
import app.core.timetable.screens.elements.picker.ElementPickerDialog
import com.melrotor.timetable.screens.printable.configuration.ActivityPrintableConfiguration

class OpenElementPicker(val configuration: ActivityPrintableConfiguration) : (View) -> Unit {
    override fun invoke(view: View) {
        // Repeated labels are dropped before sorting, so [B, A, B] becomes [A, B].
        val list = configuration.viewModel
            .elements
            .map { element -> element.label }
            .distinctBy { string -> string }
            .sortedWith(StringComparator())
        // The picker is given the current filteredElements.
        val dialog = ElementPickerDialog.newInstance(ArrayList(list), configuration.viewModel.filteredElements)
        dialog.listeners.add(configuration)
        val transaction = configuration.supportFragmentManager.beginTransaction()
        // Added by tag through a fragment transaction, which commit schedules and does not run at
        // once.
        transaction.add(dialog, "FragmentElementPicker")
        transaction.commit()
    }
}
