/*
 * Returns every Activity2 row from the activity DAO, using the view's context to get the database,
 * and runs the query on whichever thread calls call.
 */
package app.activity.autocomplete

import app.data.dao.Activity2
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.view.ActivityLabelAutocompleteTextView
import java.util.concurrent.Callable

/**
 * Fetches [Activity2] from the database
 */
class ActivityCacheLoader(private val view: ActivityLabelAutocompleteTextView) : Callable<List<Activity2>> {
    override fun call(): List<Activity2> {
        return TimetableDatabase.instance.getValue(view.context).activityRoomDao().getAll()
    }
}
