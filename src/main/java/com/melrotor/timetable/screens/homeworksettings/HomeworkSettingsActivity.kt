/*
 * Hosts the homework reminder settings screen by tying a view layer to a view model: onCreate
 * builds both, onStart registers this activity as listener and binds the view model, and onStop
 * unregisters it. Each user change (reminder time, alarm ringtone, notification ringtone) follows
 * the same order: set the view model's LiveData, write the value to the view model's preferences,
 * then call scheduleReminderWork. The ringtone click opens the alarm picker or the notification
 * picker, depending on reminderIsAlarm.
 */
package com.melrotor.timetable.screens.homeworksettings

import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.format.DateFormat
import android.widget.TimePicker
import androidx.lifecycle.ViewModelProviders
import app.timetable.alarm.BaseActivity
import d.a.a.a.alarmpicker.AlarmRingtonePickerDialogFragment
import homework.settings.HomeworkSettingsMvc
import homework.settings.HomeworkSettingsView
import homework.settings.HomeworkSettingsViewModel
import app.alarm.ringtone.RingtonePickerDialog
import app.view.factory.ViewHolderFactory
import java.util.Calendar
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MINUTE

class HomeworkSettingsActivity: BaseActivity(), HomeworkSettingsMvc.Listener,
    AlarmRingtonePickerDialogFragment.AlarmRingtonePickerListener,
    RingtonePickerDialog.RingtoneChosenListener {
    private lateinit var viewMvc: HomeworkSettingsMvc
    private lateinit var viewModel: HomeworkSettingsViewModel
    /**
     * Kept so onDetachedFromWindow can dismiss an open time picker; stays null until the first
     * hour click.
     */
    private var timePickerDialog: Dialog? = null

    override fun onRingtoneChosen(selectedNotificationRingtoneId: Int) {
        viewModel.notificationRingtoneIdData.value = selectedNotificationRingtoneId
        // SharedPreferences.apply updates the in-memory values at once and writes to disk later.
        viewModel.preferences.edit()
                .putInt("homework_reminder_notification_ringtone_id", selectedNotificationRingtoneId)
                .apply()

        // Runs after the preference write, so the rescheduled work uses the new ringtone id.
        viewModel.scheduleReminderWork()
    }

    override fun onSettingsClick() {
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Builds the URI "package:<this app's package>", which opens this app's system details
            // page.
            data = Uri.fromParts("package", packageName, null)
        })
    }

    override fun onReminderHourClick() {
        val listener = object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {

                // Only hour and minute are replaced, so date and seconds stay at now; picking
                // 18:30 at 09:12:45 gives today 18:30:45.
                with(Calendar.getInstance()) {
                    set(HOUR_OF_DAY, hourOfDay)
                    set(MINUTE, minute)

                    viewModel.reminderHourData.value = this
                }

                // The !! reads cannot be null because setting LiveData value on the main thread
                // takes effect immediately.
                viewModel.preferences.edit()
                        .putInt("homework_reminder_hour", viewModel.reminderHourData.value!!.get(HOUR_OF_DAY))
                        .putInt("homework_reminder_minute", viewModel.reminderHourData.value!!.get(MINUTE))
                        .apply()

                viewModel.scheduleReminderWork()
            }
        }

        // The picker opens at the time held in reminderHour; !! throws if that LiveData has no
        // value yet.
        val hour = viewModel.reminderHour.value!!.get(HOUR_OF_DAY)
        val min = viewModel.reminderHour.value!!.get(MINUTE)

        timePickerDialog = TimePickerDialog(
                this,
                listener,
                hour,
                min,
                DateFormat.is24HourFormat(applicationContext)
        )

        timePickerDialog?.show()
    }

    override fun onNavigateBack() {
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewFactory = ViewHolderFactory(layoutInflater)
        viewMvc = HomeworkSettingsView(layoutInflater, null, viewFactory)
        viewModel = ViewModelProviders.of(this).get(HomeworkSettingsViewModel::class.java)
        setContentView(viewMvc.getRootView())
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        timePickerDialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()

        viewMvc.updateWarningBlock()
    }

    override fun onStart() {
        super.onStart()
        // Clicks reach this activity only between onStart and onStop.
        viewMvc.addListener(this)
        viewMvc.bindViewModel(viewModel)
    }

    override fun onStop() {
        super.onStop()
        viewMvc.removeListener(this)
    }

    /**
     * Follows the same order as onRingtoneChosen, but with the alarm ringtone LiveData and key.
     */
    override fun onAlarmRingtoneSelected(selectedAlarmRingtoneId: Int) {
        viewModel.alarmRingtoneIdData.value = selectedAlarmRingtoneId
        viewModel.preferences.edit()
                .putInt("HOMEWORK_REMINDER_ALARM_RINGTONE_ID", selectedAlarmRingtoneId)
                .apply()

        viewModel.scheduleReminderWork()
    }

    override fun onRingtoneClick() {
        // A missing flag is treated as notification mode.
        val isAlarm = viewModel.reminderIsAlarm.value ?: false

        if (isAlarm) {
            // Passes 0 as the selected id when the view model has none.
            val selectedRingtoneId = viewModel.reminderAlarmRingtoneId.value ?: 0
            val fragment = AlarmRingtonePickerDialogFragment()

            val bundle = Bundle()
            bundle.putInt("ARG_SELECTED_RINGTONE", selectedRingtoneId)
            fragment.arguments = bundle
            // Registering the activity routes the picked id back to onAlarmRingtoneSelected.
            fragment.listeners.add(this)

            // The dialog fragment is added without a container; both branches use the same tag.
            supportFragmentManager.beginTransaction()
                    .add(fragment, "RingtonePickerDialogFragment")
                    .commit()
        } else {
            val selectedRingtoneId = viewModel.reminderNotificationRingtoneId.value ?: 0
            val fragment = RingtonePickerDialog()

            val bundle = Bundle()
            bundle.putInt("ARG_SELECTED_RINGTONE", selectedRingtoneId)
            fragment.arguments = bundle
            // Routes the picked id back to onRingtoneChosen.
            fragment.listeners.add(this)

            supportFragmentManager.beginTransaction()
                    .add(fragment, "RingtonePickerDialogFragment")
                    .commit()
        }
    }
}
