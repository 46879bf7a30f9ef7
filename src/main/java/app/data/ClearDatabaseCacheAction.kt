/*
 * Fetches the shared database and calls updateTimestamp on its update-timestamp DAO, and does
 * nothing else.
 */
package app.data

import android.content.Context
import com.melrotor.timetable.database.TimetableDatabase

internal class ClearDatabaseCacheAction(private val context: Context) : () -> Unit {

    override fun invoke() {
        val db = TimetableDatabase.getInstance(context)
        db.updateTimestampDao().updateTimestamp()
    }
}
