/*
 * Marks a cycle as being deleted and hands it back to the hosting screen. invoke sets the
 * isDeleting flag and saves the cycle rather than removing its row, then bumps the update
 * timestamp. Finally it sends the cycle under "extra_deletable" in a result intent.
 */
package app.ui.screens.timetable.edit.cycle

import android.content.Context
import android.content.Intent
import app.cycle.Cycle
import app.cycle.CycleDaoImpl
import app.data.cycle.UpdateTimestampDao
import app.timetable.view.EditActivityHost
import com.melrotor.timetable.database.TimetableDatabase
import kotlinx.coroutines.CoroutineScope

class DeleteCycleCoroutine(val fragment: EditActivityHost, val context: Context, val cycle: Cycle) {

    lateinit var scope: CoroutineScope

    operator fun invoke() {
        val timetableDatabase = TimetableDatabase.getInstance(context)
        cycle.isDeleting = true
        (timetableDatabase.cycleDao() as CycleDaoImpl).update(cycle)
        (timetableDatabase.updateTimestampDao() as UpdateTimestampDao).updateTimestamp()
        val result = Intent()
        result.putExtra("extra_deletable", cycle)
        // When the host has no callback, nothing is returned, but the database changes above are
        // already saved.
        fragment.resultCallback?.finishWithResult(result)
    }
}
