/*
 * Shows a reminder dialog for choosing a countdown in hours and minutes, alarm or notification
 * mode, and a ringtone for each mode, then reports the result to registered listeners.
 * onCreateDialog reads the starting state from the fragment arguments and builds the dialog and
 * its pickers. Each change is written back into those arguments, so a rebuilt dialog starts from
 * the latest choice. Ringtone picks come back through onRingtoneChosen or onAlarmRingtoneSelected,
 * and both refresh the ringtone button's label.
 */
package reminder.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import cn.carbswang.android.numberpickerview.library.NumberPickerView
import app.ui.base.ListenerFragment
import app.alarm.ringtone.NotificationSound
import app.alarm.ringtone.RingtonePickerDialog
import app.util.setDebouncedClickListener
import com.melrotor.timetable.R
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import d.a.a.a.alarmpicker.AlarmRingtone
import d.a.a.a.alarmpicker.AlarmRingtonePickerDialogFragment

/**
 * Acts as the listener for both ringtone pickers it opens, so their results come back into this
 * fragment.
 */
class ReminderDialogFragment : ListenerFragment<ReminderDialogFragment.Listener>(), AlarmRingtonePickerDialogFragment.AlarmRingtonePickerListener, RingtonePickerDialog.RingtoneChosenListener {
    private var dialog: AlertDialog? = null
    /**
     * The timer is held as hours and minutes for the two pickers and is joined back into total
     * minutes whenever it is saved or reported.
     */
    private var hours = 0
    private var minutes = 0
    private var reminderIsAlarm = false
    /**
     * Both ringtone ids are kept at the same time, so switching mode never loses the other mode's
     * choice.
     */
    private var notificationRingtoneId = 0
    private var alarmRingtoneId = 0
    override fun onRingtoneChosen(selectedNotificationRingtoneId: Int){
        notificationRingtoneId = selectedNotificationRingtoneId
        saveRingtoneIds()
        updateRingtoneButton()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no arguments, every value falls back to zero or false. For example, 135 minutes
        // gives hours 2 and minutes 15.
        val timerInMinutes = arguments?.getInt(ARG_REMINDER_TIMER_IN_MINUTES) ?: DEFAULT_VALUE
        hours = timerInMinutes / 60
        minutes = timerInMinutes % 60
        val isActive = arguments?.getBoolean(ARG_REMINDER_IS_ACTIVE) ?: false
        reminderIsAlarm = arguments?.getBoolean(ARG_REMINDER_IS_ALARM) ?: false
        notificationRingtoneId = arguments?.getInt(ARG_NOTIFICATION_RINGTONE_ID) ?: DEFAULT_VALUE
        alarmRingtoneId = arguments?.getInt(ARG_ALARM_RINGTONE_ID) ?: DEFAULT_VALUE

        val builder = AlertDialog.Builder(requireContext())
        builder.setView(requireActivity().layoutInflater.inflate(R.layout.dialog_reminder, null))
        builder.setTitle(getString(R.string.set_reminder))
        // Reports the total minutes, for example 2 * 60 + 15 = 135, together with both ringtone
        // ids, whichever mode is active.
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            for (listener in listeners) {
                listener.onReminderSaved(reminderIsAlarm, hours * 60 + minutes, notificationRingtoneId, alarmRingtoneId)
            }
            dismiss()
        }
        builder.setNegativeButton(android.R.string.cancel, null)
        // Remove is offered only when the caller marks the reminder as already active.
        if (isActive) {
            builder.setNeutralButton(R.string.remove) { di, _ ->
                listeners.forEach { it.onReminderRemoved() }
                di.dismiss()
            }
        }
        // The dialog is shown before any findViewById call below, because the custom view is
        // attached only once the dialog is shown.
        dialog = builder.create()
        dialog!!.show()

        // The ringtone picker button
        val buttonRingtone = dialog!!.findViewById<Button>(R.id.button_ringtone)
        // Opens the picker that matches the current mode, passing in that mode's selected id. The
        // result comes back through the listener methods below.
        buttonRingtone.setDebouncedClickListener {
            if(reminderIsAlarm) {
                val alarmRingtonePicker = AlarmRingtonePickerDialogFragment()
                val args = Bundle()
                args.putInt("ARG_SELECTED_RINGTONE", alarmRingtoneId)
                alarmRingtonePicker.listeners.add(this)
                alarmRingtonePicker.arguments = args;
                parentFragmentManager.beginTransaction().add(alarmRingtonePicker, "RingtonePickerDialogFragment").commit()
            }else {
                val ringtonePicker = RingtonePickerDialog()
                val args = Bundle()
                args.putInt("ARG_SELECTED_RINGTONE", notificationRingtoneId)
                ringtonePicker.listeners.add(this)
                ringtonePicker.arguments = args;
                parentFragmentManager.beginTransaction().add(ringtonePicker, "RingtonePickerDialogFragment").commit()
            }
        }

        // Set the content of the hour picker to 24 numbers, and set the minimum and maximum values to 0-23
        val hourNumberPicker = dialog!!.findViewById<NumberPickerView>(R.id.hour_number_picker)
        // This local array hides the hours field, which is why the field is reached as this.hours
        // further down.
        val hours = Array(24) { String.format("%d", it) }
        hourNumberPicker.displayedValues = hours
        hourNumberPicker.minValue = 0
        hourNumberPicker.maxValue = 23

        // Set the content of the minute picker to 60 numbers, and set the min and max values to 0-59
        // The contents of the minute picker will be filled with 2 digits, 00-59
        val minuteNumberPicker = dialog!!.findViewById<NumberPickerView>(R.id.minute_number_picker)
        val minutes = Array(60) { String.format("%02d", it) }
        minuteNumberPicker.displayedValues = minutes
        minuteNumberPicker.minValue = 0
        minuteNumberPicker.maxValue = 59

        // Set the value of each picker to the current reminder timer
        hourNumberPicker.value = this.hours
        minuteNumberPicker.value = this.minutes

        // Each picker change updates its field and stores the recomputed total in the arguments.
        hourNumberPicker.setOnValueChangedListener { _, _, newVal ->
            this.hours = newVal
            this.arguments?.putInt(ARG_REMINDER_TIMER_IN_MINUTES, this.hours * 60 + this.minutes)
        }

        minuteNumberPicker.setOnValueChangedListener { _, _, newVal ->
            this.minutes = newVal
            this.arguments?.putInt(ARG_REMINDER_TIMER_IN_MINUTES, this.hours * 60 + this.minutes)
        }

        val alarmChip = dialog!!.findViewById<Chip>(R.id.chip_alarm)
        alarmChip.isChecked = reminderIsAlarm
        val notificationChip = dialog!!.findViewById<Chip>(R.id.chip_notification)
        notificationChip.isChecked = !reminderIsAlarm
        // A checked chip is made unclickable, so tapping it again can't uncheck it and one mode
        // always stays selected.
        alarmChip.isClickable = !alarmChip.isChecked
        notificationChip.isClickable = !notificationChip.isChecked

        // Any id other than the alarm chip is treated as notification mode. The clickable flags
        // are swapped and the button label is refreshed for the new mode.
        dialog!!.findViewById<ChipGroup>(R.id.chip_group_reminder_kind).setOnCheckedChangeListener { _,id ->
            reminderIsAlarm = id == R.id.chip_alarm
            this@ReminderDialogFragment.arguments?.putBoolean(ARG_REMINDER_IS_ALARM, reminderIsAlarm)
            (dialog!!.findViewById<Chip>(R.id.chip_alarm)).isClickable = !(dialog!!.findViewById<Chip>(R.id.chip_alarm)).isChecked
            (dialog!!.findViewById<Chip>(R.id.chip_notification)).isClickable = !(dialog!!.findViewById<Chip>(R.id.chip_notification)).isChecked
            updateRingtoneButton()
        }

        updateRingtoneButton()

        return dialog!!
    }

    override public fun onListenersReady() {

    }

    override fun onStart() {
        super.onStart()
    }

    interface Listener {
        fun onReminderSaved(isAlarm: Boolean, timerInMinutes: Int, notificationRingtoneId: Int, alarmRingtoneId: Int)
        fun onReminderRemoved()
    }

    /**
     * Stores both ids, even though only one has changed, so the arguments always hold the current
     * pair.
     */
    private fun saveRingtoneIds() {
        this.arguments?.putInt(ARG_ALARM_RINGTONE_ID, alarmRingtoneId)
        this.arguments?.putInt(ARG_NOTIFICATION_RINGTONE_ID, notificationRingtoneId)
    }

    /**
     * Labels the button from the id of the active mode. Before the dialog exists, the safe calls
     * make this do nothing.
     */
    private fun updateRingtoneButton() {
        if(reminderIsAlarm) {
            val buttonRingtone = dialog?.findViewById<Button>(R.id.button_ringtone)
            buttonRingtone?.text = AlarmRingtone.getRingtoneName(requireContext(), alarmRingtoneId)
        }else{
            val buttonRingtone = dialog?.findViewById<Button>(R.id.button_ringtone)
            buttonRingtone?.text = NotificationSound.getDisplayName(requireContext(), notificationRingtoneId)
        }
    }

    /**
     * Handles the alarm picker's result in the same way onRingtoneChosen handles the notification
     * picker's result.
     */
    override fun onAlarmRingtoneSelected(selectedAlarmRingtoneId: Int) {
        alarmRingtoneId = selectedAlarmRingtoneId
        saveRingtoneIds()
        updateRingtoneButton()
    }

    companion object {
        /**
         * Fallback for the timer and both ringtone ids when there are no arguments.
         */
        private const val DEFAULT_VALUE = 0
        const val ARG_REMINDER_TIMER_IN_MINUTES = "arg_reminder_timer_in_minutes"
        const val ARG_REMINDER_IS_ACTIVE = "arg_reminder_is_active"
        const val ARG_REMINDER_IS_ALARM = "arg_reminder_is_alarm"
        const val ARG_NOTIFICATION_RINGTONE_ID = "arg_notification_ringtone_id"
        const val ARG_ALARM_RINGTONE_ID = "ARG_ALARM_RINGTONE_ID"
    }
}
