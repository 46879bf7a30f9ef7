/*
 * Shows every week as a checklist and keeps the ticks in the fragment's arguments bundle, so they
 * survive recreation of the dialog. WeekPickerAdapter reads allWeeks, asks isWeekSelected, and
 * reports ticks through onWeekSelected and onWeekDeselected. OK sends the ticked weeks to the
 * listeners, and cancel sends nothing.
 */
package app.ui.weekpicker

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.data.join.Week
import app.ui.base.ListenerFragment
import com.melrotor.timetable.R

/**
 * Checklist of weeks; the checked ones are reported in the order of allWeeks.
 */
class WeekPickerDialog : ListenerFragment<WeekPickerDialog.Listener>(), WeekPickerAdapter.PickerController {

    interface Listener {
        fun onWeeksSelected(weeks: ArrayList<Week>)
    }

    override val allWeeks: ArrayList<Week>
        get() = requireArguments().getParcelableArrayList(ARG_WEEKS) ?: ArrayList()

    /**
     * Read fresh from the bundle on every access; a change is kept only by putting the list back,
     * as the two handlers below do.
     */
    private val selectedWeeks: ArrayList<Week>
        get() = requireArguments().getParcelableArrayList(ARG_SELECTED) ?: ArrayList()

    override fun onWeekSelected(week: Week) {
        requireArguments().putParcelableArrayList(ARG_SELECTED, selectedWeeks.apply { add(week) })
    }

    override fun onWeekDeselected(week: Week) {
        requireArguments().putParcelableArrayList(ARG_SELECTED, selectedWeeks.apply { remove(week) })
    }

    override fun isWeekSelected(week: Week) = selectedWeeks.contains(week)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireContext())
                .setView(R.layout.layout_picker)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val weeks = ArrayList(allWeeks.filter { isWeekSelected(it) })
                    // weeks is built by filtering allWeeks, so it keeps that order and holds no
                    // entry missing from it.
                    listeners.forEach { it.onWeeksSelected(weeks) }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .create()
        // The layout is inflated by show(), so the views are looked up after it.
        dialog.show()
        // The shared picker layout's select-all button is hidden here.
        dialog.findViewById<Button>(R.id.button_all)?.visibility = View.GONE
        // The dialog itself is the adapter's controller, so row ticks land in the handlers above.
        dialog.findViewById<RecyclerView>(R.id.recycler)?.adapter = WeekPickerAdapter(this)
        return dialog
    }

    fun show(fragmentManager: FragmentManager) = show(fragmentManager, TAG)

    companion object {
        private const val TAG = "FragmentWeekPicker"
        private const val ARG_WEEKS = "arg_weeks"
        private const val ARG_SELECTED = "arg_selected_weeks"

        @JvmStatic
        fun newInstance(allWeeks: ArrayList<Week>, selectedWeeks: ArrayList<Week>) = WeekPickerDialog().apply {
            arguments = Bundle().apply {
                putParcelableArrayList(ARG_WEEKS, allWeeks)
                // A copy, so the caller's list only changes through the listener.
                putParcelableArrayList(ARG_SELECTED, ArrayList(selectedWeeks))
            }
        }
    }
}
