package app.printable.configuration

import android.view.View
import app.stats.days.ElementPicker
import com.melrotor.timetable.screens.printable.configuration.ActivityPrintableConfiguration

class OpenElementPicker(val configuration: ActivityPrintableConfiguration) : (View) -> Unit {
    override fun invoke(view: View) {
        // Lists labels, not elements. Elements sharing a label appear once, in case-sensitive
        // order, so "Zoo" precedes "art".
        val list = configuration.viewModel
            .elements
            .map { element -> element.label }
            .distinctBy { string -> string }
            .sortedWith(StringComparator())
        // The picker is given the current selectedElementId.
        val dialog = ElementPicker.newInstance(ArrayList(list), configuration.viewModel.selectedElementId)
        dialog.listeners.add(configuration)
        val transaction = y.n.c.a(configuration.supportFragmentManager)
        transaction.e(0, dialog, "FragmentElementPicker", 1)
        transaction.c()
    }
}
