/*
 * Stores the picked end time as minutes after midnight, for example 17:30 as 1050, then refreshes
 * the end-hour button.
 */
package app.printable.configuration

import android.app.TimePickerDialog
import android.widget.TimePicker

class EndTimeListener(val owner: OpenEndTimePicker) : TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(timePicker: TimePicker, hours: Int, minutes: Int) {
        owner.configuration.viewModel.endTime = hours * 60 + minutes
        owner.configuration.updateEndHourButton()
    }
}
