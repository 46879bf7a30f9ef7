package app.screens.edit.activity.fragment

import android.content.Context
import app.data.dao.Activity2
import app.state.DataLoadViewModel
import com.melrotor.timetable.database.TimetableDatabase

/**
 * Shared data loads first because similarActivities is filtered from viewModel.allTimetableElements.
 * The state is set to LOADED and listeners are notified only at the end, after every field is
 * filled.
 */
internal suspend fun loadActivity(
        viewModel: EditActivityViewModel,
        applicationContext: Context,
        activityId: Long)
{
    viewModel.loadData(applicationContext)

    val timetableDatabase = TimetableDatabase.getInstance(applicationContext)
    val activity = timetableDatabase.activityDao().getById(activityId)
    viewModel.originalActivity = activity
    activity.scheduleAlarm(applicationContext)
    // Weeks live in a separate join table and are read by activity id.
    activity.reminders = ArrayList(timetableDatabase.weekActivityDao().getWeeks(activity.id))
    viewModel.label = activity.label
    viewModel.colorIndex = activity.periodIndex
    // An activity without tags yields an empty tag list.
    viewModel.tags = ArrayList(activity.tags?.map { tag -> tag.label } ?: ArrayList())
    viewModel.room = activity.room
    viewModel.daysOfWeek = ArrayList(activity.days)
    viewModel.weeks = activity.reminders ?: ArrayList()
    viewModel.startHour = activity.startHour
    viewModel.startMinute = activity.startMinute
    viewModel.durationInMinutes = activity.duration
    viewModel.reminderIsActive = activity.reminderEnabled
    viewModel.reminderIsAlarm = activity.reminderAlarm
    viewModel.reminderTimerInMinutes = activity.reminderOffset
    viewModel.notificationRingtoneId = activity.reminderRepeat
    viewModel.alarmRingtoneId = activity.reminderFlag
    viewModel.doNotDisturb = activity.enabled
    // Same label, excluding the edited activity itself (cycle elements are always kept)
    viewModel.similarActivities = ArrayList(viewModel.allTimetableElements.filter { element ->
        element.label == viewModel.label &&
                (element !is Activity2 || element.id != activityId)
    })
    for (element in viewModel.similarActivities)
    {
        element.scheduleAlarm(applicationContext)
    }

    viewModel.state = DataLoadViewModel.LoadState.LOADED
    viewModel.notifyDataLoaded()
}
