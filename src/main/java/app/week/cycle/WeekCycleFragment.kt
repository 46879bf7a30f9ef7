/*
 * Builds a new cycle: a repeating list of activities and breaks laid over chosen weekdays and
 * weeks, starting from the day and hour given as arguments. Every edit lives in an editor scoped
 * to this fragment; it is loaded on a background coroutine, and the list is filled once
 * onDataLoaded arrives. Pickers record their target element and row in the editor, and their
 * callbacks write into that element and redraw only its row. validate checks labels, days and
 * weeks, then saves everything in one transaction and finishes the host.
 */
package app.week.cycle

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.AutocompleteActivityAdapter
import app.cycle.Cycle
import app.cycle.CycleActivityDaoImpl
import app.cycle.CycleDaoImpl
import app.cycle.CycleElement
import app.cycle.activity.list.AddOrEditCycleViewHolder
import app.cycle.activity.list.CycleActivityAdapter
import app.cycle.activity.list.CycleScheduleEditor
import app.data.join.Week
import app.data.join.WeekCycleJoin
import app.daypicker.DayPickerDialog
import app.duration.picker.DurationPickerDialog
import app.reminder.Reminder
import app.state.DataLoadViewModel
import app.timetable.view.CalendarUtils
import app.timetable.view.TimetableView
import app.timetable.view.WeekControlsView
import app.ui.timepicker.TimePickerFragment
import app.ui.weekpicker.WeekPickerDialog
import app.util.DateFormatter
import app.util.ScheduleLabels
import app.view.colorpicker.ColorPickerDialog
import com.melrotor.timetable.R
import com.melrotor.timetable.database.TimetableDatabase
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import reminder.dialog.ReminderDialogFragment
import java.util.Calendar

/**
 * The cycle page of the add screen: a new cycle starting on the given day, its first activity at
 * the given hour. EditCycleFragment edits a stored cycle with the same list.
 */
internal open class WeekCycleFragment : TimetableView(), CycleActivityAdapter.Controller, WeekControlsView.Listener,
    DataLoadViewModel.Listener, ColorPickerDialog.ColorSelectedListener, TimePickerFragment.TimeSetListener,
    DurationPickerDialog.DurationListener, ReminderDialogFragment.Listener, DayPickerDialog.Listener, WeekPickerDialog.Listener {

    /**
     * Created in onCreateView and null before that, so every method bails out through a safe call.
     */
    var cycleScheduleEditor: CycleScheduleEditor? = null
    /**
     * Holds the page's views; this fragment is registered as its listener until onDestroy.
     */
    var viewMvc: AddOrEditCycleViewHolder? = null
    /**
     * Set only in onDataLoaded, so list actions before the load reach no adapter.
     */
    private var adapter: CycleActivityAdapter? = null
    /**
     * Both suggestion adapters are built from the loaded data, and their getters below assume the
     * load has finished.
     */
    private var labelSuggestions: AutocompleteActivityAdapter? = null
    private var tagSuggestions: ArrayAdapter<String>? = null

    override fun getModel() = cycleScheduleEditor

    /**
     * ViewModelProvider(this) scopes the editor to this fragment, so it outlives configuration
     * changes and keeps unsaved edits.
     */
    protected open fun createEditor(): CycleScheduleEditor = ViewModelProvider(this).get(StartHourCalendarCycle::class.java)

    /**
     * With no arguments bundle, the cycle starts now and its first activity at hour 0.
     */
    protected open suspend fun loadEditor(editor: CycleScheduleEditor, context: Context) {
        val firstDay = Calendar.getInstance()
        firstDay.timeInMillis = arguments?.getLong("arg_timestamp") ?: firstDay.timeInMillis
        (editor as StartHourCalendarCycle).setCycleStart(context, firstDay, arguments?.getInt("arg_start_hour") ?: 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The !! means the fragment must be placed in a container view.
        val view = AddOrEditCycleViewHolder(inflater, container!!)
        viewMvc = view
        view.listeners.add(this)
        val editor = createEditor()
        cycleScheduleEditor = editor
        editor.addListener(this)
        val applicationContext = inflater.context.applicationContext
        // The state check and the switch to LOADING happen under one lock, so a recreated view
        // never starts a second load while one is running.
        synchronized(editor) {
            when (editor.state) {
                DataLoadViewModel.LoadState.LOADING -> {}
                // Data already held by the editor from an earlier view is replayed at once,
                // rebuilding the list without a new load.
                DataLoadViewModel.LoadState.LOADED -> editor.notifyDataLoaded()
                else -> {
                    editor.state = DataLoadViewModel.LoadState.LOADING
                    // GlobalScope is not tied to this fragment, so the load keeps running even if
                    // the view is destroyed first.
                    GlobalScope.launch { loadEditor(editor, applicationContext) }
                }
            }
        }
        return view.rootView
    }

    /**
     * Removes this fragment from the editor and the view, so the retained editor does not call
     * back into a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewMvc?.listeners?.remove(this)
        cycleScheduleEditor?.removeListener(this)
    }

    /**
     * Runs on the first load and on every replay; if any piece is missing, such as a detached
     * context, the whole setup is skipped.
     */
    override fun onDataLoaded() {
        val editor = cycleScheduleEditor ?: return
        val view = viewMvc ?: return
        val context = context ?: return
        labelSuggestions = AutocompleteActivityAdapter(context, editor.allTimetableElementsForAutocompleAdapter)
        tagSuggestions = ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, ArrayList(editor.allTags))
        updateDaysAndWeeks()
        val adapter = CycleActivityAdapter(this)
        this.adapter = adapter
        view.adapter = adapter
        view.rootView.findViewById<RecyclerView>(R.id.recycler).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
    }

    /**
     * Re-renders the day and week summary lines from the editor, after the load and after either
     * picker returns.
     */
    private fun updateDaysAndWeeks() {
        val editor = cycleScheduleEditor ?: return
        val context = context ?: return
        viewMvc?.setDaysOfWeekText(ScheduleLabels.formatDays(context, editor.selectedDaysOfWeek()))
        viewMvc?.setWeeksText(ScheduleLabels.formatWeeks(context, editor.weeks, editor.allWeeks))
    }

    /**
     * Renumbers every element to its list position before redrawing, so indexInCycle matches the
     * order after adds, deletes and moves.
     */
    private fun refreshList() {
        cycleScheduleEditor?.cycleActivities?.forEachIndexed { index, element -> element.setIndexInCycle(index) }
        adapter?.notifyDataSetChanged()
    }

    override fun hideKeyboard() {
        // Does nothing once the fragment has no activity.
        activity?.let { CalendarUtils.hideKeyboard(it) }
    }

    // Something typed in a label counts as an unsaved new cycle.
    override fun hasUnsavedChanges(): Boolean =
        cycleScheduleEditor?.cycleActivities?.any { !it.isBreak && it.label.isNotBlank() } ?: false

    /**
     * Collects every error in one pass so all problems show at once; only a fully valid page is
     * saved.
     */
    override fun validate() {
        val editor = cycleScheduleEditor ?: return
        val view = viewMvc ?: return
        val adapter = adapter ?: return
        // Marks from an earlier attempt are cleared first, so only current errors remain marked.
        adapter.errorPositions.clear()
        view.dayAndWeekBlock = null
        // Each element's error row sits at adapter position index * 2 + 1: element 0 maps to 1 and
        // element 2 to 5.
        editor.cycleActivities.forEachIndexed { index, element ->
            if (!element.isBreak && element.label.isBlank()) adapter.errorPositions.add(index * 2 + 1)
        }
        if (editor.selectedDaysOfWeek().isEmpty()) view.showDaysOfWeekError()
        if (editor.weeks.isEmpty()) view.showWeekError()
        if (adapter.errorPositions.isNotEmpty() || view.dayAndWeekBlock != null) {
            adapter.notifyDataSetChanged()
            // The scroll is posted so it runs after the notified redraw has been laid out.
            view.rootView.post { view.scrollToSelectedCycle() }
            return
        }
        // Every check has passed by this point, including a non-empty day list, so cycleDay below
        // returns a value and its !! holds.
        val applicationContext = context?.applicationContext ?: return
        // The cycle starts on the day shown for its first element.
        editor.cycle?.startDate = cycleDay(editor, 0)!!.time
        // The save runs on a background coroutine, and the host is finished only after the save
        // returns.
        GlobalScope.launch {
            saveCycle(TimetableDatabase.getInstance(applicationContext), editor)
            resultCallback?.finishWithResult(Intent())
        }
    }

    // Stores a new cycle with its activities, their tags and its weeks.
    protected open fun saveCycle(database: TimetableDatabase, editor: CycleScheduleEditor) {
        val cycle = editor.cycle ?: return
        // runInTransaction makes the cycle, its elements, its week joins and the timestamp commit
        // together or not at all.
        database.runInTransaction {
            // The new id is stored first because the elements and week joins below are keyed by
            // it.
            cycle.cycleId = (database.cycleDao() as CycleDaoImpl).__insertionAdapterOfCycle.insertAndReturnId(cycle)
            saveElements(database, cycle, editor.cycleActivities)
            database.joinCycleDao().insert(editor.weeks.map { WeekCycleJoin(it.weekId, cycle.cycleId) })
            database.updateTimestampDao().updateTimestamp()
        }
    }

    // New elements are inserted, stored ones rewritten in place.
    protected fun saveElements(database: TimetableDatabase, cycle: Cycle, elements: ArrayList<CycleElement>) {
        val dao = database.cycleActivityDao() as CycleActivityDaoImpl
        // Each element's cycle and position are set from the list order before it is written, so
        // the stored order matches the screen.
        elements.forEachIndexed { index, element ->
            element.cycleId = cycle.cycleId
            element.setIndexInCycle(index)
            // An id of 0 marks an element that was never stored; insert returns its new id.
            if (element.cycleActivityId == 0L) element.cycleActivityId = dao.insert(element)
            else dao.updateLastAlarmTimestamp(element)
            element.saveToDatabase(database, ArrayList(element.tags.orEmpty().map { it.label }))
        }
    }

    override fun addActivity() {
        cycleScheduleEditor?.addDefaultCycleActivity()
        refreshList()
    }

    override fun addBreak() {
        val editor = cycleScheduleEditor ?: return
        // A break is appended with its index equal to the old size, and refreshList renumbers the
        // whole list anyway.
        editor.cycleActivities.add(CycleElement(indexInCycle = editor.cycleActivities.size, isBreak = true))
        refreshList()
    }

    override fun deleteActivity(index: Int) {
        cycleScheduleEditor?.cycleActivities?.removeAt(index)
        refreshList()
    }

    override fun moveActivityUp(index: Int) {
        val list = cycleScheduleEditor?.cycleActivities ?: return
        // Example: [A, B, C] with index 2 removes C and inserts it at 1, giving [A, C, B]; index 0
        // stays where it is.
        if (index > 0) list.add(index - 1, list.removeAt(index))
        refreshList()
    }

    override fun moveActivityDown(index: Int) {
        val list = cycleScheduleEditor?.cycleActivities ?: return
        // The last element cannot move down; any other element swaps with the one after it.
        if (index < list.size - 1) list.add(index + 1, list.removeAt(index))
        refreshList()
    }

    override fun formatDoNotDisturb(cycleActivity: CycleElement) = doNotDisturb(cycleActivity.isDoNotDisturb())

    override fun formatDuration(cycleActivity: CycleElement) = formatDuration(cycleActivity.durationInMinutes)

    override fun formatEndTime(cycleActivity: CycleElement) =
        formatEndTime(cycleActivity.startHour, cycleActivity.startMinute, cycleActivity.durationInMinutes)

    override fun formatReminder(cycleActivity: CycleElement): String {
        val editor = cycleScheduleEditor
        val reminder = cycleActivity.reminder
        // With no editor, both flags count as off, so an active reminder reads as a prompt to
        // enable reminders.
        return reminder(editor?.remindersAreEnabled ?: false, editor?.notificationsAreEnabled ?: false, reminder.reminderIsActive,
            reminder.reminderIsAlarm, reminder.notificationRingtoneId, reminder.alarmRingtoneId, reminder.reminderTimerInMinutes)
    }

    override fun formatStartTime(cycleActivity: CycleElement) =
        formatStartTimeAndDuration(cycleActivity.startHour, cycleActivity.startMinute)

    override fun getCycleActivities(): ArrayList<CycleElement> = cycleScheduleEditor?.cycleActivities ?: ArrayList()

    // The index-th cycle day, counted from the launch day over the cycle's weekdays.
    private fun cycleDay(editor: CycleScheduleEditor, index: Int): Calendar? {
        val days = editor.selectedDaysOfWeek()
        if (days.isEmpty()) return null
        // Works on a separate Calendar set to the start of the day, so the editor's launch day is
        // left untouched.
        val calendar = Calendar.getInstance().apply { time = editor.calendarLaunchedForDay.time }
        CalendarUtils.resetToStartOfDay(calendar)
        // Each step moves forward one day, then skips to the next chosen weekday. Example:
        // launched on a Monday with Monday and Wednesday chosen, index 0 is that Monday, 1 the
        // Wednesday and 2 the following Monday.
        for (i in 0..index) {
            if (i > 0) calendar.add(Calendar.DAY_OF_MONTH, 1)
            // days holds Calendar.DAY_OF_WEEK values, Sunday 1 to Saturday 7; because the list is
            // not empty, this loop always ends.
            while (!days.contains(calendar[Calendar.DAY_OF_WEEK])) calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        return calendar
    }

    override fun getDayTitle(index: Int): String {
        val calendar = cycleScheduleEditor?.let { cycleDay(it, index) } ?: return ""
        return DateFormatter.formatRelativeDate(requireContext(), calendar.time)
    }

    /**
     * The !! holds only after onDataLoaded, where the adapter that calls these getters is also
     * created.
     */
    override fun getLabelSuggestions() = labelSuggestions!!

    override fun getTagSuggestions() = tagSuggestions!!

    override fun applySuggestion(activity: CycleElement, autocompleteItem: AutocompleteActivityAdapter.AutocompleteItem) {
        activity.setLabel(autocompleteItem.label)
        activity.setColorListIndex(autocompleteItem.colorIndex)
        activity.setRoom(autocompleteItem.room)
        activity.setDurationInMinutes(autocompleteItem.durationMinutes)
        activity.setReminder(Reminder(autocompleteItem.hasReminder, autocompleteItem.isHidden, autocompleteItem.startMinute,
            autocompleteItem.endMinute, autocompleteItem.repeatCount))
        activity.setReminderActive(autocompleteItem.doNotDisturb)
        activity.tags = ArrayList(autocompleteItem.tags)
    }

    /**
     * Records which element and adapter row the picker targets, so the dialog callbacks can write
     * into that element and redraw its row. Returns false when there is no editor, no element or
     * no fragment manager.
     */
    private fun openPickerFor(position: Int, activity: CycleElement?): Boolean {
        val editor = cycleScheduleEditor ?: return false
        editor.pickerOpenedForActivity = activity ?: return false
        editor.pickerOpenedForAdapterPosition = position
        return fragmentManager != null
    }

    /**
     * Request code 1 marks a start time and 2 an end time, and onTimeSet branches on it.
     */
    private fun showTimePicker(hourOfDay: Int, minute: Int, requestCode: Int) {
        TimePickerFragment().let {
            it.arguments = Bundle().apply {
                putInt("arg_hour_of_day", hourOfDay)
                putInt("arg_minute", minute)
                putInt("arg_request_code", requestCode)
            }
            it.listeners.add(this)
            it.show(fragmentManager!!, "FragmentTimePicker")
        }
    }

    override fun pickColor(position: Int, activity: CycleElement?) {
        if (!openPickerFor(position, activity)) return
        ColorPickerDialog().let {
            it.listeners.add(this)
            it.show(fragmentManager!!)
        }
    }

    override fun pickStartTime(position: Int, activity: CycleElement?) {
        if (!openPickerFor(position, activity)) return
        // activity is not null here, because openPickerFor returns false for null.
        showTimePicker(activity!!.startHour, activity.startMinute, 1)
    }

    override fun pickEndTime(position: Int, activity: CycleElement?) {
        if (!openPickerFor(position, activity)) return
        // Example: 22:30 plus 150 minutes is 1500; 1500 / 60 % 24 = 1 and 1500 % 60 = 0, so the
        // picker opens at 01:00.
        val end = activity!!.startHour * 60 + activity.startMinute + activity.durationInMinutes
        showTimePicker(end / 60 % 24, end % 60, 2)
    }

    override fun pickDuration(position: Int, activity: CycleElement?) {
        if (!openPickerFor(position, activity)) return
        DurationPickerDialog().let {
            it.arguments = Bundle().apply { putInt("arg_duration_in_minutes", activity!!.durationInMinutes) }
            it.listeners.add(this)
            it.show(fragmentManager!!, "FragmentDurationPicker")
        }
    }

    override fun pickReminder(position: Int, activity: CycleElement?) {
        if (!openPickerFor(position, activity)) return
        val reminder = activity!!.reminder
        ReminderDialogFragment().let {
            it.arguments = Bundle().apply {
                putInt(ReminderDialogFragment.ARG_REMINDER_TIMER_IN_MINUTES, reminder.reminderTimerInMinutes)
                putBoolean(ReminderDialogFragment.ARG_REMINDER_IS_ACTIVE, reminder.reminderIsActive)
                putBoolean(ReminderDialogFragment.ARG_REMINDER_IS_ALARM, reminder.reminderIsAlarm)
                putInt(ReminderDialogFragment.ARG_NOTIFICATION_RINGTONE_ID, reminder.notificationRingtoneId)
                putInt(ReminderDialogFragment.ARG_ALARM_RINGTONE_ID, reminder.alarmRingtoneId)
            }
            it.listeners.add(this)
            it.show(fragmentManager!!, "FragmentReminder")
        }
    }

    private fun refreshPickedRow() {
        cycleScheduleEditor?.let { adapter?.refreshPosition(it.pickerOpenedForAdapterPosition) }
    }

    override fun onColorSelected(colorIndex: Int) {
        cycleScheduleEditor?.pickerOpenedForActivity?.setColorListIndex(colorIndex)
        refreshPickedRow()
    }

    /**
     * A start-time edit keeps the duration, so the end moves with the start.
     */
    override fun onTimeSet(hourOfDay: Int, minute: Int, requestCode: Int) {
        val activity = cycleScheduleEditor?.pickerOpenedForActivity ?: return
        if (requestCode == 1) {
            activity.setStartHour(hourOfDay)
            activity.setStartMinute(minute)
        } else {
            // An end at or before the start ends the next day; the same time means a full day.
            var duration = hourOfDay * 60 + minute - (activity.startHour * 60 + activity.startMinute)
            // Example: start 9:00 and end 17:00 give 480; end 8:00 gives -60 + 1440 = 1380; an
            // equal time gives -1 + 1440 = 1439.
            if (duration == 0) duration = -1
            if (duration < 0) duration += 24 * 60
            activity.setDurationInMinutes(duration)
        }
        refreshPickedRow()
    }

    override fun onDurationSelected(durationInMinute: Int) {
        cycleScheduleEditor?.pickerOpenedForActivity?.setDurationInMinutes(durationInMinute)
        refreshPickedRow()
    }

    override fun onReminderSaved(reminderIsAlarm: Boolean, reminderTimerInMinutes: Int, notificationRingtoneId: Int, alarmRingtoneId: Int) {
        // A saved reminder is always active and carries the timer and sounds the dialog returned.
        cycleScheduleEditor?.pickerOpenedForActivity?.setReminder(
            Reminder(true, reminderIsAlarm, notificationRingtoneId, alarmRingtoneId, reminderTimerInMinutes))
        refreshPickedRow()
    }

    override fun onReminderRemoved() {
        // Only the active flag is turned off, so the type, timer and sounds come back if the
        // dialog is reopened.
        cycleScheduleEditor?.pickerOpenedForActivity?.let { it.setReminder(it.reminder.copy(reminderIsActive = false)) }
        refreshPickedRow()
    }

    override fun onWeekClicked() {
        val editor = cycleScheduleEditor ?: return
        val fm = fragmentManager ?: return
        // The dialog gets a copy of the current weeks; the editor changes only when
        // onWeeksSelected returns the choice.
        WeekPickerDialog.newInstance(editor.allWeeks, ArrayList(editor.weeks)).let {
            it.listeners.add(this)
            it.show(fm)
        }
    }

    override fun onDaysOfWeekClicked() {
        val editor = cycleScheduleEditor ?: return
        val fm = fragmentManager ?: return
        DayPickerDialog.newInstance(ArrayList(editor.selectedDaysOfWeek())).let {
            it.listeners.add(this)
            it.show(fm)
        }
    }

    override fun onRefreshRequested() {
        updateDaysAndWeeks()
        adapter?.notifyDataSetChanged()
    }

    override fun onDaysSelected(days: ArrayList<Int>) {
        val editor = cycleScheduleEditor ?: return
        editor.cycle?.let {
            // The days are sorted and their stored text form is rebuilt from them, keeping the two
            // in step.
            it.daysOfWeek = ArrayList(days.sorted())
            it.strDaysOfWeek = editor.joinDaysOfWeek(it.daysOfWeek)
        }
        // The whole list is redrawn because each row's day title depends on the chosen weekdays.
        onRefreshRequested()
    }

    override fun onWeeksSelected(weeks: ArrayList<Week>) {
        // Only the summary is redrawn, since the week choice does not change row titles.
        cycleScheduleEditor?.weeks = ArrayList(weeks)
        updateDaysAndWeeks()
    }
}
