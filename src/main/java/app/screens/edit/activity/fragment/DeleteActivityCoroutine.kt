/*
 * Deletes an activity softly by setting archived and updating its row, bumps the update timestamp,
 * and returns the archived activity to the host under extra_deletable.
 */
package app.screens.edit.activity.fragment

import android.content.Context
import android.content.Intent
import app.data.dao.Activity2
import com.melrotor.timetable.database.TimetableDatabase

internal suspend fun EditActivityFragment.deleteActivityCoroutine(
        applicationContext: Context,
        activityToDelete: Activity2)
{
    val timetableDatabase = TimetableDatabase.getInstance(applicationContext)
    activityToDelete.archived = true
    timetableDatabase.activityDao().update(activityToDelete)
    timetableDatabase.updateTimestampDao().updateTimestamp()

    val returnIntent = Intent()
    returnIntent.putExtra("extra_deletable", activityToDelete)
    resultCallback?.finishWithResult(returnIntent)
}
