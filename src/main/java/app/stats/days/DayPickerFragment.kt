/*
 * A dialog listing the days it was opened with, where the adapter calls back to add each day to
 * the selection or remove it. Every change is written back into the arguments, so the selection
 * survives the fragment being recreated.
 */
package app.stats.days

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.melrotor.timetable.R

/**
 * Picks days by name; initialDays is the selection it opened with, kept in the arguments with the
 * current one.
 */
class DayPickerFragment : DialogFragment(), DayPickerAdapter.Controller {

    var dialog: AlertDialog? = null
    var selectedDays: ArrayList<String>? = null
    var initialDays: ArrayList<String>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        initialDays = arguments?.getStringArrayList(ARG_INITIAL_DAYS)
        // Copied, so changes to the selection leave initialDays intact; a stored ARG_DAYS takes
        // precedence when the fragment is recreated.
        selectedDays = arguments?.getStringArrayList(ARG_DAYS) ?: ArrayList(initialDays ?: ArrayList())
        val dialog = AlertDialog.Builder(requireContext())
                .setView(R.layout.layout_picker)
                .setPositiveButton(android.R.string.ok, null)
                .create()
        this.dialog = dialog
        // The dialog's layout views exist only once it is shown, so findViewById would find
        // nothing before this call.
        dialog.show()
        dialog.findViewById<Button>(R.id.button_all)?.setOnClickListener(ClearDaysClickListener(this))
        dialog.findViewById<RecyclerView>(R.id.recycler)?.adapter = DayPickerAdapter(this)
        updateDaysText()
        return dialog
    }

    /**
     * Creates the arguments bundle when there is none.
     */
    fun refreshDays() {
        (arguments ?: Bundle().also { arguments = it }).putStringArrayList(ARG_DAYS, selectedDays)
    }

    fun updateDaysText() {
        // An empty selection shows the all_days text; any other selection shows the no_day text.
        dialog?.findViewById<Button>(R.id.button_all)?.text =
                getString(if (selectedDays.isNullOrEmpty()) R.string.all_days else R.string.no_day)
    }

    override fun getDayCount() = initialDays?.size ?: 0

    /**
     * Positions index into initialDays, the fixed list of choices.
     */
    override fun getDay(position: Int) = initialDays!![position]

    override fun isDaySelected(day: String) = selectedDays?.contains(day) ?: false

    override fun addDay(day: String) {
        selectedDays?.add(day)
        refreshDays()
        updateDaysText()
    }

    override fun removeDay(day: String) {
        selectedDays?.remove(day)
        refreshDays()
        updateDaysText()
    }

    companion object {
        private const val ARG_INITIAL_DAYS = "arg_initial_days"
        private const val ARG_DAYS = "arg_days"
    }
}
