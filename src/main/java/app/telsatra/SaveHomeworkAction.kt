/*
 * Saves the view model's homework, then schedules a daily reminder job and notifies the view
 * model's listeners. The database write runs on the calling thread. Scheduling runs on
 * BackgroundExecutor, and the listener callbacks run on the main dispatcher. The write finishes
 * before either of the other two starts, but the scheduling and the notification have no order
 * between them.
 */
package app.telsatra

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.util.BackgroundExecutor
import app.util.InvokeRunnable
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.worker.HomeworkReminderWorker
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class SaveHomeworkAction(private val viewModel: TelsaTraViewModel, private val context: Context) {
    fun saveHomeworkAndNotify() {
        // save or update homework
        val homeworkDao = TimetableDatabase.getInstance(context).homeworkDao()
        // CREATE inserts a new row; every other edit mode updates the existing homework.
        when (viewModel.editMode) {
            TelsaTraViewModel.EditMode.CREATE -> homeworkDao.add(viewModel.homework)
            else -> homeworkDao.updateHomework(viewModel.homework)
        }

        // schedule the reminder worker in the background
        BackgroundExecutor.executor.execute(InvokeRunnable {
            val workManager = WorkManager.getInstance(this.context)
            // REPLACE with a fixed unique name means each save cancels and re-enqueues the single
            // daily job instead of stacking duplicates.
            workManager.enqueueUniquePeriodicWork(
                    "com.example.timetable.work.WORK_HOMEWORK_CREATION_TAG",
                    ExistingPeriodicWorkPolicy.REPLACE,
                    PeriodicWorkRequest.Builder(HomeworkReminderWorker::class.java, 1, TimeUnit.DAYS)
                            .build())
        })

        // notify the listeners on the main thread
        GlobalScope.launch(Dispatchers.Main) {
            this@SaveHomeworkAction.viewModel.getListeners().forEach {
                it.onHomeworkUpdated()
            }
        }
    }
}
