package app.screens.edit.activity.fragment

import android.content.Context
import app.timetable.similar.SimilarActivitiesAdapter.ActivityUpdate
import app.timetable.similar.SimilarActivitiesAdapter.ChangedField
import app.reminder.Reminder
import com.melrotor.timetable.database.TimetableDatabase

/**
 * Saves the edit first, then re-reads the stored row, so the fields copied onto similar elements
 * come from the database, not the view model.
 */
internal suspend fun EditActivityFragment.applyChanges(
        applicationContext: Context,
        viewModel: EditActivityViewModel,
        snackBarActions: ArrayList<ActivityUpdate>)
{
    saveActivity()

    val timetableDatabase = TimetableDatabase.getInstance(applicationContext)
    val updatedActivity = timetableDatabase.activityDao()
            .getById(viewModel.originalActivity?.id ?: 0L)
    updatedActivity.scheduleAlarm(applicationContext)

    // Each similar element takes only the fields selected for it. Unselected fields keep their own
    // values.
    for (snackBarAction in snackBarActions)
    {
        if (snackBarAction.selectedFields.contains(ChangedField.LABEL))
        {
            snackBarAction.orig.label = updatedActivity.label
        }
        if (snackBarAction.selectedFields.contains(ChangedField.COLOR_INDEX))
        {
            snackBarAction.orig.indexInCycle = updatedActivity.periodIndex
        }
        // Unlike the other fields, tags are written straight to the database from the view model's
        // tags rather than set on the element.
        if (snackBarAction.selectedFields.contains(ChangedField.TAGS))
        {
            snackBarAction.orig.saveToDatabase(
                    timetableDatabase,
                    viewModel.tags)
        }
        if (snackBarAction.selectedFields.contains(ChangedField.ROOM))
        {
            snackBarAction.orig.room = updatedActivity.room
        }
        if (snackBarAction.selectedFields.contains(ChangedField.DURATION_IN_MINUTE))
        {
            snackBarAction.orig.durationInMinutes = updatedActivity.duration
        }
        if (snackBarAction.selectedFields.contains(ChangedField.REMINDER))
        {
            snackBarAction.orig.reminder = Reminder(
                    updatedActivity.reminderEnabled,
                    updatedActivity.reminderAlarm,
                    updatedActivity.reminderRepeat,
                    updatedActivity.reminderFlag,
                    updatedActivity.reminderOffset)
        }
        if (snackBarAction.selectedFields.contains(ChangedField.DO_NOT_DISTURB))
        {
            snackBarAction.orig.reminderActive = updatedActivity.enabled
        }

        snackBarAction.orig.cancelAlarm(applicationContext)
        // The timestamp is bumped once per similar element, so an empty list leaves it untouched
        // here.
        timetableDatabase.updateTimestampDao().updateTimestamp()
    }

    // Runs after every similar element is updated, so dependents see the final state.
    listener?.injectDependencies()
}
