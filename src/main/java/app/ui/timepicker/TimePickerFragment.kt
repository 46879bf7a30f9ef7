/*
 * Wraps a TimePickerDialog so that each registered listener receives the chosen time along with
 * the request code stored in the arguments. The dialog opens at the hour and minute held in the
 * arguments, or 0 when there are no arguments. Every change in the picker is written back to those
 * same keys.
 */
package app.ui.timepicker

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.TimePicker
import app.ui.base.ListenerFragment

/** Fragment allowing the use of **ListenerFragment** with TimePickerDialog*/
class TimePickerFragment : ListenerFragment<TimePickerFragment.TimeSetListener>() {

    interface TimeSetListener {

        fun onTimeSet(hourOfDay: Int, minute: Int, requestCode: Int)
    }

    companion object {

        const val DEFAULT_VALUE = 0
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : TimePickerDialog(requireContext(),
                TimePickerDialog.OnTimeSetListener { timePicker, hourOfDay, minute ->
                    listeners.forEach {
                        // The request code is read when the time is set, and the call throws only
                        // when the fragment has no arguments bundle.
                        it.onTimeSet(hourOfDay, minute, arguments?.getInt("arg_request_code")
                                ?: throw RuntimeException("FragmentTimePicker : no request code"))
                    }
                },
                arguments?.getInt("arg_hour_of_day") ?: 0,
                arguments?.getInt("arg_minute") ?: 0,
                DateFormat.is24HourFormat(requireContext())
        ) {

            // Keeps the arguments in sync with the picker so the current time survives recreation
            override fun onTimeChanged(view: TimePicker?, hourOfDay: Int, minute: Int) {
                super.onTimeChanged(view, hourOfDay, minute)
                // Without an arguments bundle, these changes are not stored.
                arguments?.putInt("arg_hour_of_day", hourOfDay)
                arguments?.putInt("arg_minute", minute)
            }
        }
    }

    override fun onListenersReady() {
        //Nothing
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
