/*
 * A dialog fragment for picking a set of weekdays, stored as Calendar DAY_OF_WEEK values, which
 * hands the chosen list to its listeners on OK. The selection lives in selectedDays, which
 * onCreateDialog loads from the arguments bundle. After every change, saveSelectedDays writes it
 * back to that same bundle, so a recreated fragment starts from the latest selection. DayAdapter
 * reads and edits the set through the Controller methods, and SelectAllClickListener toggles every
 * day. Each change then calls updateAllButton to relabel the toggle button.
 */
package app.daypicker

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.ListenerFragment
import com.melrotor.timetable.R

class DayPickerDialog : ListenerFragment<DayPickerDialog.Listener>(), DayAdapter.Controller {

    @JvmField
    var dialog: AlertDialog? = null

    @JvmField
    var selectedDays: HashSet<Int>? = null

    override fun addDay(day: Int) {
        synchronized(this) {
            selectedDays?.add(day)
            saveSelectedDays()
            updateAllButton()
        }
    }

    override fun onListenersReady() {
    }

    fun saveSelectedDays() {
        // Does nothing while selectedDays is null, which is the case before onCreateDialog runs.
        val list = selectedDays?.let { ArrayList(it) } ?: return
        arguments?.putIntegerArrayList(DAYS, list)
    }

    fun show(fragmentManager: FragmentManager) {
        // The fragment is added under TAG with no container view; only its dialog is shown.
        fragmentManager.beginTransaction().add(this, TAG).commit()
    }

    fun updateAllButton() {
        // When all seven days are chosen, the button offers to clear them (no_day); otherwise it
        // offers to select all of them.
        dialog?.findViewById<Button>(R.id.button_all)?.text = if (selectedDays?.size == 7) {
            getString(R.string.no_day)
        } else {
            getString(R.string.all_days)
        }
    }

    override fun removeDay(day: Int) {
        synchronized(this) {
            selectedDays?.remove(day)
            saveSelectedDays()
            updateAllButton()
        }
    }

    override fun isDaySelected(day: Int): Boolean {
        // Returns false before the selection has been loaded.
        return selectedDays?.contains(day) ?: false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Missing arguments or a missing key give an empty selection.
        val list = arguments?.getIntegerArrayList(DAYS) ?: ArrayList<Int>()
        selectedDays = HashSet(list)

        val builder = AlertDialog.Builder(requireContext())
        builder.setView(R.layout.layout_picker)
        val dialog = builder.create()
        this.dialog = dialog

        dialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            getString(android.R.string.ok),
            ButtonListener(0, this)
        )
        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            getString(android.R.string.cancel),
            ButtonListener(1, this)
        )

        // The dialog is shown before the view lookups below, because its content views are set up
        // when it is first shown.
        dialog.show()

        updateAllButton()
        dialog.findViewById<Button>(R.id.button_all)?.setOnClickListener(SelectAllClickListener(this))
        dialog.findViewById<RecyclerView>(R.id.recycler).apply {
            adapter = DayAdapter(this@DayPickerDialog)
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
    }

    private class ButtonListener(
        private val buttonIndex: Int,
        private val owner: DayPickerDialog) :
        DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            // Index 0 is the OK button, which delivers the selection; index 1 is Cancel, which
            // just closes the dialog.
            when (buttonIndex) {
                0 -> {
                    // Listeners get a separate list copied from the set, empty if no selection was
                    // loaded.
                    val list = ArrayList(owner.selectedDays ?: ArrayList())
                    owner.listeners.forEach { listener ->
                        listener.onDaysSelected(list)
                    }
                    owner.dismiss()
                }
                1 -> {
                    owner.dismiss()
                }
                else -> {
                    throw NullPointerException()
                }
            }
        }

    }

    companion object {

        private const val TAG = "FragmentDayPicker"

        const val DAYS = "arg_days"

        @JvmStatic
        fun newInstance(days: ArrayList<Int>) = DayPickerDialog().apply {
            arguments = Bundle().apply {
                putIntegerArrayList(DAYS, days)
            }
        }

    }

    interface Listener {

        fun onDaysSelected(days: ArrayList<Int>)
    }
}
