/*
 * Builds the homework reminder settings screen and keeps it in step with a
 * HomeworkSettingsViewModel. The constructor inflates the layout and connects the hour button, the
 * ringtone button and the toolbar's up action to the listeners. bindViewModel must run before any
 * method that reads viewModel. Once bound, LiveData observers refresh the checkbox, hour text and
 * ringtone text. The checkbox and chip listeners write each change to the view model's LiveData
 * and preferences, then reschedule the reminder work. updateWarningBlock is called separately to
 * show or hide the notification-channel warning.
 */
package homework.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import app.alarm.ringtone.NotificationSound
import d.a.a.a.alarmpicker.AlarmRingtone
import app.util.setDebouncedClickListener
import app.ui.base.ListenerBaseView
import app.ui.base.ToolbarView
import app.util.DateFormatter
import app.view.factory.ViewHolderFactory
import com.melrotor.timetable.R
import com.melrotor.timetable.TimetableApplication
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

class HomeworkSettingsView(layoutInflater: LayoutInflater, group: ViewGroup?, viewMvcFactory: ViewHolderFactory) :
    ListenerBaseView<HomeworkSettingsMvc.Listener>(), HomeworkSettingsMvc {

    /**
     * Assigned only in bindViewModel, so showReminderHour and updateRingtoneText throw if they run
     * before binding.
     */
    lateinit var viewModel: HomeworkSettingsViewModel

    init {

        // Inflated with attachToRoot false, so the returned view is not yet added to group.
        val view = layoutInflater.inflate(R.layout.layout_homework_settings, group, false)
        setRootView(view)

        rootView.findViewById<AppCompatButton>(R.id.button_reminder_hour)
            .setDebouncedClickListener {
            listeners.forEach { it.onReminderHourClick() }
        }

        rootView.findViewById<AppCompatButton>(R.id.button_ringtone)
            .setDebouncedClickListener {
            listeners.forEach { it.onRingtoneClick() }
        }

        val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
        val toolbarHolder = viewMvcFactory.createToolbarHolder(toolbar)
        toolbarHolder.setTitle(getString(R.string.homework_settings))
        toolbarHolder.setNavigateUpListener(object : ToolbarView.NavigateUpListener {
            override fun onNavigateUp() {
                listeners.forEach { it.onNavigateBack() }
            }
        })
        toolbar.addView(toolbarHolder.rootView)
    }

    fun showReminderHour() {
        rootView.findViewById<AppCompatButton>(R.id.button_reminder_hour).text =
            DateFormatter.dateFormatSameDay!!.format(viewModel.reminderHour.value!!.time)
    }

    fun updateRingtoneText() {
        // The alarm-or-notification flag picks both the ringtone id and the lookup used to name
        // it. A missing id falls back to 0 in either branch.
        if (viewModel.reminderIsAlarm.value == true) {
            rootView.findViewById<AppCompatButton>(R.id.button_ringtone).text =
                AlarmRingtone.getRingtoneName(
                    context,
                    viewModel.reminderAlarmRingtoneId.value ?: 0
                )
        } else {
            rootView.findViewById<AppCompatButton>(R.id.button_ringtone).text =
                NotificationSound.getDisplayName(context, viewModel.reminderNotificationRingtoneId.value ?: 0)
        }
    }

    override fun bindViewModel(viewModel: HomeworkSettingsViewModel) {

        this.viewModel = viewModel

        // Every observe call casts context to LifecycleOwner, so this view must be built from a
        // context that is one, or binding throws ClassCastException.
        viewModel.reminderEnabled.observe(context as LifecycleOwner, { enabled ->
            rootView.findViewById<CheckBox>(R.id.checkbox).isChecked = enabled
        })
        rootView.findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener { _, isChecked ->
            viewModel.reminderEnabledData.value = isChecked
            viewModel.preferences.edit().putBoolean("homework_reminder_enabled", isChecked)
                .apply()
            viewModel.scheduleReminderWork()
        }

        viewModel.reminderHour.observe(context as LifecycleOwner, {
            showReminderHour()
        })
        // Draws the hour at once as well as on later changes. This relies on reminderHour already
        // holding a value, which the view model's init sets.
        showReminderHour()

        rootView.findViewById<ChipGroup>(R.id.chip_group_reminder_kind)
            .setOnCheckedChangeListener { _, checkedId ->

                val checked = when(checkedId) {
                    R.id.chip_alarm -> true
                    else -> false
                }
                viewModel.reminderIsAlarmData.value = checked
                viewModel.preferences.edit().putBoolean("homework_reminder_is_alarm", checked)
                    .apply()
                viewModel.scheduleReminderWork()

                // After each selection the checked chip becomes unclickable and the other stays
                // clickable, so tapping the current choice cannot uncheck it.
                rootView.findViewById<Chip>(R.id.chip_alarm).isClickable =
                    !rootView.findViewById<Chip>(R.id.chip_alarm).isChecked
                rootView.findViewById<Chip>(R.id.chip_notification).isClickable =
                    !rootView.findViewById<Chip>(R.id.chip_notification).isChecked
            }



        // Selects the chip for the stored mode. The listener above is already attached, so when
        // this changes the selection it runs through that listener too.
        if (viewModel.reminderIsAlarm.value == true) {
            rootView.findViewById<ChipGroup>(R.id.chip_group_reminder_kind)
                .check(R.id.chip_alarm)
        } else {
            rootView.findViewById<ChipGroup>(R.id.chip_group_reminder_kind)
                .check(R.id.chip_notification)
        }

        viewModel.reminderIsAlarm.observe(context as LifecycleOwner, {
            updateRingtoneText()
        })

        viewModel.reminderNotificationRingtoneId.observe(context as LifecycleOwner, {
            updateRingtoneText()
        })

        viewModel.reminderAlarmRingtoneId.observe(context as LifecycleOwner, {
            updateRingtoneText()
        })
        // Draws the ringtone text at once, as is done for the hour above.
        updateRingtoneText()

    }

    override fun updateWarningBlock() {
        // The settings button's click listener is set only when the warning is shown, and it is
        // set again on every such call.
        if (!TimetableApplication.areNotificationChannelsEnabled(context)) {
            rootView.findViewById<RelativeLayout>(R.id.warning_block).visibility = View.VISIBLE
            rootView.findViewById<AppCompatButton>(R.id.button_settings)
                .setDebouncedClickListener {
                    listeners.forEach { it.onSettingsClick() }
                }
        } else {
            rootView.findViewById<RelativeLayout>(R.id.warning_block).visibility = View.GONE
        }
    }

}
