package app.data

import com.melrotor.timetable.TimetableApplication
import com.melrotor.timetable.database.TimetableDatabase

internal class PurgeActivitiesAction(
    private val application: TimetableApplication
) : () -> Unit {

    override fun invoke() {
        try {
            val database = TimetableDatabase.getInstance(application)
            // Inside the transaction, the deletes and timestamp bumps either all take effect or
            // are all rolled back.
            database.runInTransaction(DeletedActivitiesPurger(database))
        } catch (e: Exception) {
            // Failures are ignored; activities marked for deletion stay in the database
        }
    }
}
