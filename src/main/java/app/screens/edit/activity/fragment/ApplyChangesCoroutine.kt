/*
 * Saves the edited activity, then copies the fields the user selected onto each similar element
 * and finishes the host. The activity is read back from the database after saving, so the values
 * pushed to other elements are the stored ones. Each ActivityUpdate copies only the fields in its
 * selectedFields. An empty list still saves and finishes.
 */
package app.screens.edit.activity.fragment

import android.content.Context
import android.content.Intent
import app.timetable.similar.SimilarActivitiesAdapter.ActivityUpdate
import app.timetable.similar.SimilarActivitiesAdapter.ChangedField
import app.reminder.Reminder
import app.cycle.CycleElement
import com.melrotor.timetable.database.TimetableDatabase

internal suspend fun EditActivityFragment.applyChanges(
        applicationContext: Context,
        viewModel: EditActivityViewModel,
        snackBarActions: ArrayList<ActivityUpdate>)
{
    saveActivity()

    val timetableDatabase = TimetableDatabase.getInstance(applicationContext)
    // A null originalActivity falls back to id 0.
    val updatedActivity = timetableDatabase.activityDao()
            .getById(viewModel.originalActivity?.id ?: 0L)
    // The alarm is rescheduled from the row just saved, so it uses the stored values.
    updatedActivity.scheduleAlarm(applicationContext)

    for (snackBarAction in snackBarActions)
    {
        if (snackBarAction.selectedFields.contains(ChangedField.LABEL))
        {
            snackBarAction.element.setLabel(updatedActivity.label)
        }
        if (snackBarAction.selectedFields.contains(ChangedField.COLOR_INDEX))
        {
            // A cycle element keeps its colour apart from its place in the cycle.
            val element = snackBarAction.element
            if (element is CycleElement) element.setColorListIndex(updatedActivity.periodIndex)
            else element.setIndexInCycle(updatedActivity.periodIndex)
        }
        if (snackBarAction.selectedFields.contains(ChangedField.TAGS))
        {
            // Tags come from the view model's tag labels and are written through the element's own
            // saveToDatabase, not copied from updatedActivity.
            snackBarAction.element.saveToDatabase(
                    timetableDatabase,
                    viewModel.tags)
        }
        if (snackBarAction.selectedFields.contains(ChangedField.ROOM))
        {
            snackBarAction.element.setRoom(updatedActivity.room)
        }
        if (snackBarAction.selectedFields.contains(ChangedField.DURATION_IN_MINUTE))
        {
            snackBarAction.element.setDurationInMinutes(updatedActivity.duration)
        }
        if (snackBarAction.selectedFields.contains(ChangedField.REMINDER))
        {
            // The five reminder columns of the stored activity are bundled into one Reminder
            // value.
            snackBarAction.element.setReminder(Reminder(
                    updatedActivity.reminderEnabled,
                    updatedActivity.reminderAlarm,
                    updatedActivity.reminderRepeat,
                    updatedActivity.reminderFlag,
                    updatedActivity.reminderOffset))
        }
        if (snackBarAction.selectedFields.contains(ChangedField.DO_NOT_DISTURB))
        {
            snackBarAction.element.setReminderActive(updatedActivity.enabled)
        }

        // This runs for every action whatever fields were selected, so the timestamp is bumped
        // once per element.
        snackBarAction.element.cancelAlarm(applicationContext)
        timetableDatabase.updateTimestampDao().updateTimestamp()
    }

    // An empty intent tells the host the edit finished.
    resultCallback?.finishWithResult(Intent())
}
