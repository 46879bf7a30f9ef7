package app.data

import androidx.preference.PreferenceManager
import androidx.room.RoomSQLiteQuery
import androidx.room.RxRoom
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.data.cycle.DatabaseUpdate
import app.data.cycle.LastUpdateQuery
import app.data.cycle.UpdateTimestampDao_Impl
import app.data.join.ensureDefaultWeek
import app.data.join.recordFirstLaunch
import app.util.BackgroundExecutor
import app.util.InvokeRunnable
import app.util.UnusedTagCleaner
import com.melrotor.timetable.TimetableApplication
import com.melrotor.timetable.TimetableApplication.DatabaseInitializer
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.worker.HomeworkReminderWorker
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Prepares the app on launch:
 * * Ensure a row exists in the database_update table
 * * Record to preferences when the app was first launched
 * * Ensure the app has a default week
 * * Remove activities and homework marked for deletion
 * * Set up the periodic homework work request
 * * Clean up activities and reschedule work whenever the database update timestamp changes
 */
internal class AppStartupTask(private val initializer: DatabaseInitializer) : Runnable {

    override fun run() {
        val context = initializer.getApplication()
        // Make sure the database_update table has its row
        val databaseUpdate = DatabaseUpdate(1, 0)
        val database = TimetableDatabase.getInstance(context)
        val updateTimestamp = database.updateTimestampDao() as UpdateTimestampDao_Impl
        updateTimestamp.__db.beginTransaction()
        try {
            updateTimestamp.insertAdapter.insert(databaseUpdate)
            updateTimestamp.__db.setTransactionSuccessful()
        } finally {
            updateTimestamp.__db.endTransaction()
        }
        // Make record of the first launch, if such a timestamp doesn't exist already
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val firstLaunchTag = "timestamp_app_first_launch"
        // -1 means the key is absent, and only then does recordFirstLaunch run.
        val timestamp = preferences.getLong(firstLaunchTag, -1)
        if (timestamp == -1L) recordFirstLaunch(context)
        ensureDefaultWeek(context)
        val purgeActivitiesAction = PurgeActivitiesAction(initializer.getApplication())
        val executor = BackgroundExecutor.executor
        // Both purges run on the background executor, so this method returns before they finish.
        executor.execute(InvokeRunnable(purgeActivitiesAction))
        val purgeHomeworkAction = PurgeHomeworkAction(initializer.getApplication())
        executor.execute(InvokeRunnable(purgeHomeworkAction))
        val instance = WorkManager.getInstance(initializer.getApplication())
        // REPLACE swaps out any request already under this unique name, so repeated launches leave
        // a single daily worker.
        val existingPeriodicWorkPolicy = ExistingPeriodicWorkPolicy.REPLACE
        val workRequest = PeriodicWorkRequest.Builder(HomeworkReminderWorker::class.java, 1, TimeUnit.DAYS)
                .build()
        instance.enqueueUniquePeriodicWork(
                "com.example.timetable.work.WORK_HOMEWORK_CREATION_TAG",
                existingPeriodicWorkPolicy,
                workRequest)
        // Whenever the database update timestamp changes, clean up unused tags and reschedule
        // background work
        val db = TimetableDatabase.getInstance(initializer.getApplication())
        val timestampDao = db.updateTimestampDao() as UpdateTimestampDao_Impl
        val statement = RoomSQLiteQuery.acquire("select last_update_timestamp from database_update", 0)
        // RxRoom re-runs the query and emits once on subscribe and again whenever database_update
        // is invalidated.
        RxRoom.createObservable(timestampDao.__db, arrayOf("database_update"), LastUpdateQuery(timestampDao, statement))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe {
                    val database = TimetableDatabase.getInstance(initializer.getApplication())
                    UnusedTagCleaner.removeUnusedTags(database)
                    TimetableApplication.scheduleBackgroundWork(initializer.getApplication())
                }
    }
}
