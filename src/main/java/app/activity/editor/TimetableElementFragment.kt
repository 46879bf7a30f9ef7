/*
 * Serves as an abstract base for editor screens that edit one timetable element, keeping an
 * ActivityModel (viewModel) and an ActivityEditorView (viewMvc) in step. Editor view callbacks
 * open color, day, week, duration, time and reminder dialogs, and each dialog reports back through
 * a listener method. That method writes the chosen value into the model and rewrites the matching
 * button text. updateView rebuilds every displayed string from the model and runs on data load, on
 * refresh and after an autocomplete pick. Nearly every handler does nothing when viewModel or
 * viewMvc is null, so both must be set first.
 */
package app.activity.editor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import app.adapter.AutocompleteActivityAdapter
import app.data.join.Week
import app.data.join.WeekActivityJoin
import app.daypicker.DayPickerDialog
import app.state.DataLoadViewModel
import app.timetable.view.CalendarUtils
import app.timetable.view.EditActivityHost
import app.timetable.view.EditCycleViewModel
import app.timetable.view.TimetableView
import app.duration.picker.DurationPickerDialog
import app.ui.timepicker.TimePickerFragment
import app.ui.weekpicker.WeekPickerDialog
import app.util.IntegerListHolder
import app.util.ScheduleLabels
import app.view.colorpicker.ColorPickerDialog
import reminder.dialog.ReminderDialogFragment
import com.melrotor.timetable.R
import com.melrotor.timetable.database.TimetableDatabase
import com.google.android.material.textfield.TextInputLayout
import com.hootsuite.nachos.NachoTextView
import java.util.Calendar

/**
 * Implements the listener interface of each picker dialog, so the fragment registers itself as the
 * callback target of every dialog it opens.
 */
abstract class TimetableElementFragment : TimetableView(),
    DataLoadViewModel.Listener,
    ActivityEditorView.ActivityEditorListener, ColorPickerDialog.ColorSelectedListener, DayPickerDialog.Listener,
    WeekPickerDialog.Listener, DurationPickerDialog.DurationListener, TimePickerFragment.TimeSetListener, ReminderDialogFragment.Listener {

    /**
     * Holds the edited values that every handler reads and writes; it stays null until set from
     * outside, and until then the handlers skip their work.
     */
    var viewModel: ActivityModel? = null
    /**
     * Created in onCreateView, which also registers this fragment as its listener; onDestroy
     * unregisters it.
     */
    protected var viewMvc: ActivityEditorView? = null

    override fun onDestroy() {
        super.onDestroy()
        // Looks up dialogs by the tags they may have been shown with and removes this fragment
        // from their listener lists, so a dialog that is still alive cannot call back into a
        // destroyed fragment.
        fragmentManager?.let { fragmentManager ->
            (fragmentManager.findFragmentByTag("FragmentColorPickerDialog") as? ColorPickerDialog)?.listeners?.remove(this)
            (fragmentManager.findFragmentByTag("FragmentDayPicker") as? DayPickerDialog)?.listeners?.remove(this)
            (fragmentManager.findFragmentByTag("FragmentWeekPicker") as? WeekPickerDialog)?.listeners?.remove(this)
            (fragmentManager.findFragmentByTag("FragmentReminder") as? ReminderDialogFragment)?.listeners?.remove(this)
        }
        viewMvc?.listeners?.remove(this)
        viewModel?.removeListener(this)
    }

    /**
     * Adds a completion callback to the calendar helper contract of EditActivityHost for hosts of
     * this editor.
     */
    interface ElementEditListener : EditActivityHost.CalendarHelper {
        fun onDone()
    }

    /**
     * Exposes the same object as viewModel through the EditCycleViewModel type, so base-class code
     * works on the model this fragment edits.
     */
    override fun getModel(): EditCycleViewModel? {
        return viewModel
    }

    override fun onLabelChanged(label: String) {
        viewModel?.label = label
    }

    override fun onRoomChanged(room: String) {
        viewModel?.room = room
    }

    override fun hideKeyboard() {
        activity?.let { activity ->
            val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Falls back to a throwaway view when nothing has focus
            manager.hideSoftInputFromWindow((activity.currentFocus ?: View(activity)).windowToken, 0)
        }
    }

    /**
     * Copies the stored fields of the chosen autocomplete entry into the model field by field,
     * then redraws the whole form from the model rather than patching single widgets. Tags are
     * reduced to their labels in a new list.
     */
    override fun onSuggestionSelected(element: AutocompleteActivityAdapter.AutocompleteItem) {
        viewModel?.label = element.label
        viewModel?.let {
            it.colorIndex = element.colorIndex
            it.tags = ArrayList(element.tags.map { tag -> tag.label })
        }
        viewModel?.room = element.room
        viewModel?.let {
            it.durationInMinutes = element.durationMinutes
            it.reminderIsActive = element.hasReminder
            it.reminderIsAlarm = element.isHidden
            it.reminderTimerInMinutes = element.repeatCount
            it.notificationRingtoneId = element.startMinute
            it.alarmRingtoneId = element.endMinute
            it.doNotDisturb = element.doNotDisturb
        }
        updateView()
    }

    /**
     * Each click builds a new dialog and adds this fragment as its listener before showing it;
     * nothing is shown when the fragment has no fragment manager.
     */
    override fun onColorClick() {
        ColorPickerDialog().let {
            it.listeners.add(this)
            fragmentManager?.let { fm -> it.show(fm) }
        }
    }

    /**
     * An index of -1 gives color int 0, and any other index is looked up in
     * IntegerListHolder.integerList, which throws if that list is null. For example, index 2
     * paints the button with the third stored color.
     */
    override fun onColorSelected(colorIndex: Int) {
        viewModel?.colorIndex = colorIndex
        viewMvc?.let { mvc ->
            val color = if (colorIndex == -1) 0 else IntegerListHolder.integerList!![colorIndex]
            mvc.getRootView().findViewById<Button>(R.id.button_color).setBackgroundColor(color)
        }
    }

    /**
     * Stores a copy of the chosen days, then resets the button style, which can clear the error
     * look set by validation, and shows the formatted days text.
     */
    override fun onDaysSelected(days: ArrayList<Int>) {
        viewModel?.daysOfWeek = ArrayList(days)
        context?.let {
            viewMvc?.let { mvc ->
                val daysOfWeekString = ScheduleLabels.formatDays(it, days)
                TextViewCompat.setTextAppearance(
                    mvc.getRootView().findViewById<Button>(R.id.button_days_of_week),
                    R.style.UncapitalizedButtonBorderless
                )
                mvc.getRootView().findViewById<Button>(R.id.button_days_of_week).text = daysOfWeekString
            }
        }
    }

    override fun onWeeksSelected(weeks: ArrayList<Week>) {
        // The list is copied; without a model the label is built against no known weeks.
        viewModel?.weeks = ArrayList(weeks)
        context?.let {
            viewMvc?.let { mvc ->
                val weeksString = ScheduleLabels.formatWeeks(it, weeks, viewModel?.allWeeks ?: ArrayList())
                TextViewCompat.setTextAppearance(
                    mvc.getRootView().findViewById<Button>(R.id.button_week),
                    R.style.UncapitalizedButtonBorderless
                )
                mvc.getRootView().findViewById<Button>(R.id.button_week).text = weeksString
            }
        }
    }

    /**
     * Flips the flag in the model and writes the label for the new state, so two clicks return
     * both model and button to the starting value.
     */
    override fun onDoNotDisturbClick() {
        viewModel?.let {
            it.doNotDisturb = !it.doNotDisturb
            val isDoNotDisturb = it.doNotDisturb
            viewMvc?.let { mvc ->
                val text = doNotDisturb(isDoNotDisturb)
                mvc.getRootView().findViewById<Button>(R.id.button_do_not_disturb).text = text
            }
        }
    }

    override fun onStartTimeClick() {
        // Request code 1 tells onTimeSet that the picked time is the start time; a missing model
        // opens the picker at 00:00.
        showTimePicker(viewModel?.startHour ?: 0, viewModel?.startMinute ?: 0, 1)
    }

    /**
     * Passes the current duration, or 0 without a model, through the argument bundle, and adds the
     * dialog under the tag FragmentDurationPicker with no container view.
     */
    override fun onDurationClick() {
        fragmentManager?.let { fm ->
            val hourAndDurationInMinutes: Int = viewModel?.durationInMinutes ?: 0
            val durationPickerDialog = DurationPickerDialog()
            val argumentBundle = Bundle()
            argumentBundle.putInt("arg_duration_in_minutes",
                hourAndDurationInMinutes)
            durationPickerDialog.arguments = argumentBundle
            durationPickerDialog.listeners.add(this)
            fm.beginTransaction()
                .add(0, durationPickerDialog, "FragmentDurationPicker")
                .commit()
        }
    }

    /**
     * Updates both the duration and the end time labels, because the end time is derived from
     * start plus duration.
     */
    override fun onDurationSelected(durationInMinute: Int) {
        viewModel?.let {
            it.durationInMinutes = durationInMinute
            viewMvc?.setDurationText(formatDuration(durationInMinute))
            viewMvc?.setEndTimeText(formatEndTime(it.startHour, it.startMinute, it.durationInMinutes))
        }
    }

    /**
     * Derives the end time shown in the picker by adding the duration to the start time on today's
     * calendar. For example, start 22:30 with a duration of 150 minutes rolls past midnight to
     * 01:00, so the picker opens at hour 1, minute 0. Request code 2 marks the result as an end
     * time.
     */
    override fun onEndTimeClick() {
        val hourAndDurationInMinutes = Calendar.getInstance().let {
            CalendarUtils.resetToStartOfDay(it)
            it.set(
                Calendar.HOUR_OF_DAY,
                viewModel?.startHour ?: 0
            )
            it.set(
                Calendar.MINUTE,
                viewModel?.startMinute ?: 0
            )
            it.add(Calendar.MINUTE, viewModel?.durationInMinutes ?: 0)
            it
        }
        showTimePicker(
            hourOfDay = hourAndDurationInMinutes.get(Calendar.HOUR_OF_DAY),
            minute = hourAndDurationInMinutes.get(Calendar.MINUTE),
            requestCode = 2
        )
    }

    /**
     * Sends the initial hour, minute and request code as arguments and registers this fragment so
     * the picker's result comes back through onTimeSet.
     */
    private fun showTimePicker(hourOfDay: Int, minute: Int, requestCode: Int) {
        fragmentManager?.let { fm ->
            val timePickerFragment = TimePickerFragment()
            val argumentBundle = Bundle()
            argumentBundle.putInt("arg_hour_of_day", hourOfDay)
            argumentBundle.putInt("arg_minute", minute)
            argumentBundle.putInt("arg_request_code", requestCode)
            timePickerFragment.arguments = argumentBundle
            timePickerFragment.listeners.add(this)
            fm.beginTransaction()
                .add(0, timePickerFragment, "FragmentTimePicker")
                .commit()
        }
    }

    /**
     * The request code tells whether the start time (1) or the end time (2) was picked. A start
     * change keeps the duration, so the end time moves with it, while an end change recomputes the
     * duration. After either case all three time labels are rewritten.
     */
    override fun onTimeSet(hourOfDay: Int, minute: Int, requestCode: Int) {
        viewModel?.let { viewModel ->
            when (requestCode) {
                1 -> {
                    viewModel.startHour = hourOfDay
                    viewModel.startMinute = minute
                }

                2 -> {
                    // Both calendars are built on today's date, so only hours and minutes are
                    // compared.
                    val startDate = Calendar.getInstance().let {
                        CalendarUtils.resetToStartOfDay(it)
                        it.set(
                            Calendar.HOUR_OF_DAY,
                            viewModel.startHour
                        )
                        it.set(
                            Calendar.MINUTE,
                            viewModel.startMinute
                        )
                        it
                    }
                    val endDate = Calendar.getInstance().let {
                        CalendarUtils.resetToStartOfDay(it)
                        it.set(Calendar.HOUR_OF_DAY, hourOfDay)
                        it.set(Calendar.MINUTE, minute)
                        // An end time equal to the start time means a full day
                        if (it.get(Calendar.HOUR_OF_DAY) == startDate.get(Calendar.HOUR_OF_DAY)
                            && it.get(Calendar.MINUTE) == startDate.get(Calendar.MINUTE)
                        ) {
                            // The lenient calendar rolls minute -1 back into the previous hour, so
                            // start 09:00 picked as end 09:00 becomes 08:59. The next check then
                            // moves it to the following day, giving 1439 minutes.
                            it.set(Calendar.MINUTE, it.get(Calendar.MINUTE) - 1)
                        }
                        // An end at or before the start is taken as the next day. For example,
                        // start 09:00 and end 08:30 gives 32:30 on the same calendar day, which is
                        // a duration of 1410 minutes.
                        if (it <= startDate) {
                            it.add(Calendar.HOUR_OF_DAY, 24)
                        }
                        it
                    }

                    // Converts the millisecond difference to whole minutes.
                    val durationInMinutes = (endDate.timeInMillis - startDate.timeInMillis) / 60000
                    // Caps the duration at 1499 minutes, which is 24 hours and 59 minutes.
                    val maxHoursInMinutes = 59 + 24 * 60
                    val durationPixel: Int = Math.min(durationInMinutes.toInt(), maxHoursInMinutes)
                    viewModel.durationInMinutes = durationPixel
                }
            }
            viewMvc?.let { mvc ->
                val startTimeString = formatStartTimeAndDuration(viewModel.startHour, viewModel.startMinute)
                mvc.getRootView().findViewById<Button>(R.id.button_start_time).text = startTimeString
            }
            viewMvc?.setDurationText(formatDuration(viewModel.durationInMinutes))
            viewMvc?.setEndTimeText(formatEndTime(viewModel.startHour, viewModel.startMinute, viewModel.durationInMinutes))
        }
    }

    /**
     * Turns reminders on in the model and redraws the form, then writes the reminder label again
     * from the model. The method returns early without a context.
     */
    fun save() {
        // remindersAreEnabled is set before the refresh, so the reminder text below is built with it on.
        getModel()?.remindersAreEnabled = true
        onRefreshRequested()
        viewModel?.let {
            context ?: return
            val reminderString = reminder(
                it.remindersAreEnabled,
                it.notificationsAreEnabled,
                it.reminderIsActive,
                it.reminderIsAlarm,
                it.notificationRingtoneId,
                it.alarmRingtoneId,
                it.reminderTimerInMinutes
            )
            viewMvc?.setReminderText(reminderString)
        }
    }

    /**
     * Only the active flag is cleared; the alarm mode, ringtones and timer stay in the model, so
     * reopening the reminder dialog shows them again.
     */
    override fun onReminderRemoved() {
        (viewModel)?.let {
            it.reminderIsActive = false
            val reminderString = reminder(
                it.remindersAreEnabled,
                it.notificationsAreEnabled,
                false,
                it.reminderIsAlarm,
                it.notificationRingtoneId,
                it.alarmRingtoneId,
                it.reminderTimerInMinutes
            )
            viewMvc?.setReminderText(reminderString)
        }
    }

    /**
     * Stores every value the reminder dialog returns, marks the reminder active and rebuilds its
     * label from the new values.
     */
    override fun onReminderSaved(
        reminderIsAlarm: Boolean,
        reminderTimerInMinutes: Int,
        notificationRingtoneId: Int,
        alarmRingtoneId: Int
    ) {
        (viewModel)?.let {
            it.reminderIsActive = true
            it.reminderIsAlarm = reminderIsAlarm
            it.reminderTimerInMinutes = reminderTimerInMinutes
            it.notificationRingtoneId = notificationRingtoneId
            it.alarmRingtoneId = alarmRingtoneId
            val reminderString = reminder(it.remindersAreEnabled, it.notificationsAreEnabled, true, reminderIsAlarm,
                notificationRingtoneId, alarmRingtoneId, reminderTimerInMinutes)
            viewMvc?.setReminderText(reminderString)
        }
    }

    /**
     * Reports no changes when no model is set.
     */
    override fun hasUnsavedChanges(): Boolean {
        return viewModel?.hasChanges() ?: false
    }

    override fun onDataLoaded() {
        updateView()
    }

    /**
     * Stores a copy so later changes to the caller's list do not reach the model.
     */
    override fun onTagsChanged(tags: ArrayList<String>) {
        viewModel?.tags = ArrayList(tags)
    }

    override fun onSaveClick() {
        validate()
    }

    override fun onRefreshRequested() {
        updateView()
    }

    /**
     * The dialog gets a copy of the current days, or an empty list without a model, so edits in
     * the dialog only reach the model through onDaysSelected.
     */
    override fun onDaysOfWeekClicked() {
        fragmentManager?.let { fm ->
            DayPickerDialog.newInstance(ArrayList(viewModel?.daysOfWeek ?: ArrayList())).let {
                it.listeners.add(this)
                it.show(fm)
            }
        }
    }

    /**
     * Passes all available weeks for the choices and a copy of the selected weeks as the starting
     * selection.
     */
    override fun onWeekClicked() {
        fragmentManager?.let { fm ->
            WeekPickerDialog.newInstance(viewModel?.allWeeks ?: ArrayList(), ArrayList(viewModel?.weeks ?: ArrayList())).let {
                it.listeners.add(this)
                it.show(fm)
            }
        }
    }

    /**
     * Needs both a fragment manager and a model; otherwise nothing opens. The bundle carries the
     * current reminder settings so the dialog starts from them. The tag FragmentReminder is the
     * same one onDestroy uses to find this dialog.
     */
    override fun onReminderClick() {
        val fm = fragmentManager ?: return
        val model = viewModel ?: return
        ReminderDialogFragment().let {
            it.arguments = Bundle().apply {
                putInt(ReminderDialogFragment.ARG_REMINDER_TIMER_IN_MINUTES, model.reminderTimerInMinutes)
                putBoolean(ReminderDialogFragment.ARG_REMINDER_IS_ACTIVE, model.reminderIsActive)
                putBoolean(ReminderDialogFragment.ARG_REMINDER_IS_ALARM, model.reminderIsAlarm)
                putInt(ReminderDialogFragment.ARG_NOTIFICATION_RINGTONE_ID, model.notificationRingtoneId)
                putInt(ReminderDialogFragment.ARG_ALARM_RINGTONE_ID, model.alarmRingtoneId)
            }
            it.listeners.add(this)
            it.show(fm, "FragmentReminder")
        }
    }

    /**
     * Reads every display value from the model up front, then hands them to FormBinder to apply.
     * Returns without action when the context, model or view is missing.
     */
    private fun updateView() {
        val context = context ?: return

        viewModel?.let { viewModel ->
            viewMvc?.let { mvc ->
                val name = viewModel.label
                val colorIndex = viewModel.colorIndex
                // A color index of -1 maps to the int 0. Any other index reads
                // IntegerListHolder.integerList, which must be loaded or this throws.
                val colorIntValue = if (colorIndex == -1) 0 else IntegerListHolder.integerList!![colorIndex]
                val tags = viewModel.tags
                val note = viewModel.room
                val daysOfWeekString = ScheduleLabels.formatDays(context, viewModel.daysOfWeek)
                val weeksString = ScheduleLabels.formatWeeks(context, viewModel.weeks, viewModel.allWeeks)
                val hourAndDurationText = formatStartTimeAndDuration(viewModel.startHour,
                    viewModel.startMinute)
                val durationText = formatDuration(viewModel.durationInMinutes)
                val endTimeText = formatEndTime(
                    viewModel.startHour,
                    viewModel.startMinute,
                    viewModel.durationInMinutes
                )
                val reminderText = reminder(
                    viewModel.remindersAreEnabled,
                    viewModel.notificationsAreEnabled,
                    viewModel.reminderIsActive,
                    viewModel.reminderIsAlarm,
                    viewModel.notificationRingtoneId,
                    viewModel.alarmRingtoneId,
                    viewModel.reminderTimerInMinutes
                )
                val doNotDisturbText = doNotDisturb(viewModel.doNotDisturb)

                // Copies the autocomplete candidates so the list passed to the binder is separate
                // from the model's list.
                val timetableElementList = ArrayList(viewModel.allTimetableElementsForAutocompleAdapter)
                val tagList = viewModel.allTags

                // Detach the text watchers so filling the fields does not report user edits
                val view = mvc.getRootView()
                val rootView = mvc.getRootView()
                rootView.findViewById<AppCompatAutoCompleteTextView>(R.id.auto_complete_text_activity_label)
                    .removeTextChangedListener(mvc.labelWatcher)
                rootView.findViewById<NachoTextView>(R.id.nacho_text_view_tag)
                    .removeTextChangedListener(mvc.tagWatcher)
                rootView.findViewById<EditText>(R.id.edit_text_room)
                    .removeTextChangedListener(mvc.noteWatcher)
                // The fields are filled on a later frame, while the watchers are already detached.
                // FormBinder attaches the watchers last, or the fills would be reported as edits.
                view.post(FormBinder(mvc, rootView, name, colorIntValue, tags, note, daysOfWeekString, weeksString,
                    hourAndDurationText, durationText, endTimeText, reminderText, doNotDisturbText, timetableElementList, tagList))
            }
        }
    }

    /**
     * Builds one WeekActivityJoin per selected week for the given activity id and inserts them in
     * one DAO call. With no model or null weeks, an empty list is passed to insert.
     */
    protected fun saveWeekEntries(database: TimetableDatabase, activityId: Long) {
        val weekActivityList = ArrayList<WeekActivityJoin>()
        viewModel?.weeks?.let {
            for (week in it) {
                weekActivityList.add(WeekActivityJoin(week.weekId, activityId))
            }
        }

        database.weekActivityDao().insert(weekActivityList)
    }

    /**
     * Creates the editor view with no parent and subscribes this fragment to its events before
     * handing control back.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        viewMvc = ActivityEditorView(inflater, null)
        viewMvc?.listeners?.add(this)
        return null
    }

    /**
     * First clears all earlier error states: no first error view, no label error, and plain style
     * on the days and week buttons. It then chipifies pending tag text so typed but unfinished
     * tags count as tags. After that it checks each rule in turn and keeps going after a failure,
     * so every error shows at once.
     */
    protected fun validateInput(): Boolean {
        var isValidInput = true
        viewMvc?.let {
            it.firstErrorView = null
            val layout = it.getRootView().findViewById<TextInputLayout>(R.id.text_input_layout_activity_label)
            layout.isErrorEnabled = false
            TextViewCompat.setTextAppearance(
                it.getRootView().findViewById<Button>(R.id.button_days_of_week),
                R.style.UncapitalizedButtonBorderless
            )
            TextViewCompat.setTextAppearance(
                it.getRootView().findViewById<Button>(R.id.button_week),
                R.style.UncapitalizedButtonBorderless
            )
            it.getRootView().findViewById<NachoTextView>(R.id.nacho_text_view_tag).chipifyAllUnterminatedTokens()
        }

        viewModel?.let {
            // A null label or null lists pass these checks; only a blank label or an empty list
            // fails.
            if (it.label?.isBlank() == true) {
                viewMvc?.let { mvc ->
                    val textInput = mvc.getRootView().findViewById<TextInputLayout>(R.id.text_input_layout_activity_label)
                    textInput.error = mvc.getString(R.string.label_is_mandatory)
                    textInput.isErrorEnabled = true
                    // Keeps any earlier first error view and sets the label block only when none
                    // is set yet.
                    mvc.firstErrorView = mvc.firstErrorView
                        ?: mvc.getRootView().findViewById<ConstraintLayout>(R.id.block_label_and_color)
                }
                isValidInput = false
            }
            if (it.daysOfWeek?.isEmpty() == true) {
                viewMvc?.showDaysOfWeekError()
                isValidInput = false
            }
            if (it.weeks?.isEmpty() == true) {
                viewMvc?.showWeekError()
                isValidInput = false
            }
        }
        return isValidInput
    }

}
