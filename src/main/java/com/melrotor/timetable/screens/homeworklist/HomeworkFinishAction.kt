/*
 * Runs when a homework is ticked off: it sets the homework's isDeleting flag and saves it through
 * the homework DAO, then replaces the unique daily reminder work, then shows a long snackbar. The
 * undo action and the dismissal callback both receive this action and the same DAO. Because the
 * class is a plain function object, callers wrap it in a Runnable to run it.
 */
package com.melrotor.timetable.screens.homeworklist

import android.widget.RelativeLayout
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.data.preference.Homework
import app.homework.list.UndoClickListener
import app.homework.list.UndoSnackbarCallback
import com.melrotor.timetable.R
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.worker.HomeworkReminderWorker
import com.google.android.material.snackbar.Snackbar
import java.util.concurrent.TimeUnit

/**
 * Marks a homework as finished, reschedules the reminder work and offers an undo snackbar.
 */
class HomeworkFinishAction(
    val activity: HomeworkListActivity,
    val homework: Homework
) : () -> Unit {

    override fun invoke() {
        val dao = TimetableDatabase.getInstance(activity).homeworkDao()
        // The row stays in the table but leaves the list, whose query selects only rows with
        // is_deleting == 0.
        homework.isDeleting = true
        dao.updateHomework(homework)

        val appContext = activity.applicationContext
        val workManager = WorkManager.getInstance(appContext)
        // REPLACE cancels any work already queued under this unique name, so repeated finishes
        // leave a single daily HomeworkReminderWorker request.
        workManager.enqueueUniquePeriodicWork(
                "com.example.timetable.work.WORK_HOMEWORK_CREATION_TAG", ExistingPeriodicWorkPolicy.REPLACE,
                PeriodicWorkRequest.Builder(HomeworkReminderWorker::class.java, 1, TimeUnit.DAYS).build()
        )

        val snackbarCoordinator = activity.findViewById<RelativeLayout>(R.id.content)
        val undoSnackbar = Snackbar.make(
                snackbarCoordinator,
                activity.getString(R.string.homework_finished),
                Snackbar.LENGTH_LONG
        )
        // Listener and callback share this action, and so the same homework object that was just
        // updated.
        undoSnackbar.setAction(R.string.undo, UndoClickListener(this, dao))
        undoSnackbar.addCallback(UndoSnackbarCallback(this, dao))
        undoSnackbar.show()
    }
}
