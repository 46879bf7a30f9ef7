/*
 * Stores the picked start time as minutes after midnight, for example 9:00 as 540, then refreshes
 * the start-hour button.
 */
package app.printable.configuration

import android.app.TimePickerDialog
import android.widget.TimePicker

class StartTimeListener(val owner: OpenStartTimePicker) : TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(timePicker: TimePicker, hours: Int, minutes: Int) {
        owner.configuration.viewModel.startTime = hours * 60 + minutes
        owner.configuration.updateStartHourButton()
    }
}
