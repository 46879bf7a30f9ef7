/*
 * Shows a dialog with an hour wheel and a minute wheel and reports the chosen duration, as a total
 * number of minutes, to every registered listener when OK is pressed. The starting value is read
 * from the "arg_duration_in_minutes" argument and split into the hour and minutes fields. Each
 * wheel change updates one of those fields and writes the new total back into the same argument.
 * The OK handler reads both fields to build the total.
 */
package app.duration.picker

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import app.ui.base.ListenerFragment
import cn.carbswang.android.numberpickerview.library.NumberPickerView
import com.melrotor.timetable.R

class DurationPickerDialog: ListenerFragment<DurationPickerDialog.DurationListener>() {

    companion object {
        private const val INITIAL_STATE = 0;
    }

    private var hour = 0
    private var minutes = 0

    interface DurationListener {
        fun onDurationSelected(duration: Int)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arguments = arguments
        // A missing arguments bundle gives 0, so both wheels start at zero; 135 splits into hour 2
        // and minutes 15.
        val durationInMinutes = arguments?.getInt("arg_duration_in_minutes") ?: 0
        hour = durationInMinutes / 60
        minutes = durationInMinutes % 60

        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        builder.setView(R.layout.dialog_duration_picker)

        val dialog = builder.create()

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok),
            object : DialogInterface.OnClickListener {
                override fun onClick(p0: DialogInterface?, p1: Int) {
                    for (listener in getListeners()) {
                        // Recombines the two fields, so 2 and 15 send 135.
                        listener.onDurationSelected(hour * 60 + minutes)
                    }
                    dismiss()
                }
            })

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
            object : DialogInterface.OnClickListener {
                override fun onClick(p0: DialogInterface?, p1: Int) {
                    dismiss()
                }
            })

        // The pickers are looked up only after show(), once the layout given by resource id has
        // been inflated into the dialog.
        dialog.show()

        val hourNumberPickerView = dialog.findViewById<NumberPickerView>(R.id.hour_number_picker)
        // The 24 labels "0" to "23" line up with the 0..23 range set below, so the label index
        // equals the hour.
        val displayedHourValues = Array(24) {
            "%d".format(it)
        }
        hourNumberPickerView.displayedValues = displayedHourValues
        hourNumberPickerView.minValue = 0
        hourNumberPickerView.maxValue = 23

        val minuteNumberPickerView = dialog.findViewById<NumberPickerView>(R.id.minute_number_picker)
        // "%02d" pads single digits, so minute 5 shows as "05".
        val displayedMinuteValues = Array(60) {
            "%02d".format(it)
        }
        minuteNumberPickerView.displayedValues = displayedMinuteValues
        minuteNumberPickerView.minValue = 0
        minuteNumberPickerView.maxValue = 59

        // The starting values are applied only after the ranges are set.
        hourNumberPickerView.value = hour
        minuteNumberPickerView.value = minutes

        hourNumberPickerView.setOnValueChangedListener(object :
            NumberPickerView.OnValueChangeListener {
            override fun onValueChange(p0: NumberPickerView?, p1: Int, p2: Int) {
                hour = p2
                // Writes the total back into the arguments so that a recreated dialog starts from
                // the chosen value, not the original one.
                getArguments()?.putInt("arg_duration_in_minutes", p2 * 60 + minutes)
            }
        })

        minuteNumberPickerView.setOnValueChangedListener(object :
            NumberPickerView.OnValueChangeListener {
            override fun onValueChange(p0: NumberPickerView?, p1: Int, p2: Int) {
                minutes = p2
                getArguments()?.putInt("arg_duration_in_minutes", hour * 60 + p2)
            }
        })

        return dialog
    }

    override fun onListenersReady() {

    }

    override fun onStart() {
        super.onStart()

    }

}
