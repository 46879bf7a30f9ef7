/*
 * Toggles the day picker between an empty selection and the initial day list, then refreshes the
 * controller's state, the dialog's checkbox list and the summary text, in that order.
 */
package app.stats.days

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melrotor.timetable.R

class ClearDaysClickListener(private val controller: DayPickerFragment)
    : View.OnClickListener {

    // Selects all days again when none is selected, otherwise clears the selection
    override fun onClick(view: View) {
        if (controller.selectedDays != null && controller.selectedDays!!.size == 0) {
            controller.selectedDays?.clear()
            // Copies initialDays so later edits leave it untouched; a null initialDays gives an
            // empty list.
            controller.selectedDays = ArrayList(controller.initialDays ?: ArrayList())
        } else {
            controller.selectedDays?.clear()
        }

        controller.refreshDays()

        controller.dialog?.findViewById<RecyclerView>(R.id.recycler)?.adapter?.notifyDataSetChanged()

        controller.updateDaysText()
    }
}
