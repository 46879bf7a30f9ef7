package app.data

import com.melrotor.timetable.TimetableApplication
import com.melrotor.timetable.database.TimetableDatabase

internal class PurgeHomeworkAction(
    private val application: TimetableApplication
) : () -> Unit {

    override fun invoke() {
        try {
            val database = TimetableDatabase.getInstance(application)
            val homeworkDao = database.homeworkDao()
            // Any failure, including a failed cast in the purger, rolls back the deletes and is
            // swallowed below.
            database.runInTransaction(DeletedHomeworkPurger(homeworkDao))
        } catch (e: Exception) {
            // Failures are ignored; homework marked for deletion stays in the database
        }
    }
}
