/*
 * Undo action for the deletion snackbar. On click, it restores the item from the database on the
 * background executor, then refreshes the activity's view model from that same background thread.
 * BaseMainActivity passes itself as both activity and context.
 */
package app.timetable.main

import android.view.View
import app.state.Persistable
import app.util.BackgroundExecutor
import com.melrotor.timetable.database.TimetableDatabase

class UndoDeleteListener(
    private val activity: BaseMainActivity,
    private val deletable: Persistable,
    private val context: BaseMainActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        BackgroundExecutor.executor.execute {
            deletable.restoreFrom(TimetableDatabase.getInstance(context))
            activity.viewModel?.refresh(activity, true)
        }
    }
}
