/*
 * On click, hands work to a background executor, which clears isDeleting on the view's homework,
 * saves it through the DAO and enqueues a daily periodic HomeworkReminderWorker under a fixed
 * unique name.
 */
package app.homework.list

import android.view.View
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import app.data.preference.HomeworkDao
import app.util.BackgroundExecutor
import app.util.InvokeRunnable
import com.melrotor.timetable.screens.homeworklist.HomeworkFinishAction
import com.melrotor.timetable.worker.HomeworkReminderWorker
import java.util.concurrent.TimeUnit

/**
 * Undo action: keeps a homework that was marked for deletion and restarts the reminder work.
 */
class UndoClickListener(val view: HomeworkFinishAction, val repository: HomeworkDao) : View.OnClickListener {

    /**
     * The clicked view is ignored; the homework always comes from view.
     */
    override fun onClick(v: View?) {
        // Runs on the background executor because it writes to the repository and enqueues work.
        BackgroundExecutor.executor.execute(
            InvokeRunnable {
                // Keep the homework and reschedule the daily reminder work
                val homework = view.homework.apply { this.isDeleting = false }
                // apply changed the view's own Homework object, so the view sees isDeleting as
                // false even before this write finishes.
                repository.updateHomework(homework)
                // REPLACE matches only the exact unique name below, so periodic work enqueued
                // under any other name keeps running beside it.
                val context = view.activity.applicationContext
                // REPLACE cancels any work already queued under this unique name, so only one
                // daily reminder request exists after each undo.
                WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    "com.example.timetable.work.WORK_HOMEWORK_CREATION_TAG",
                    ExistingPeriodicWorkPolicy.REPLACE,
                    PeriodicWorkRequestBuilder<HomeworkReminderWorker>(1, TimeUnit.DAYS)
                        .build()
                )
            }
        )
    }

}
