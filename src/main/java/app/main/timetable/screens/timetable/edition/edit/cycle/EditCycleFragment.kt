/*
 * Loads a stored cycle into an activity-scoped editor and writes it back. loadEditor hands the
 * editor, the starting day and the cycle id to LoadCycleCoroutine. hasUnsavedChanges asks that
 * editor whether anything was edited. saveCycle replaces the cycle's stored rows inside one
 * transaction. The editor must be an EditCycleScheduleEditor, which createEditor guarantees, and
 * deleting goes through DeleteCycleCoroutine.
 */
package app.main.timetable.screens.timetable.edition.edit.cycle

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import app.cycle.Cycle
import app.cycle.CycleDaoImpl
import app.cycle.activity.list.CycleScheduleEditor
import app.data.join.WeekCycleJoin
import app.ui.screens.timetable.edit.cycle.DeleteCycleCoroutine
import app.ui.screens.timetable.edit.cycle.LoadCycleCoroutine
import app.week.cycle.WeekCycleFragment
import com.melrotor.timetable.database.TimetableDatabase
import java.util.Calendar

/**
 * Edits a stored cycle (arg_cycle_id), its list starting with the element of arg_launched_for_day.
 */
internal class EditCycleFragment : WeekCycleFragment() {

    val editor: CycleScheduleEditor? get() = cycleScheduleEditor

    /**
     * Scoped to the activity, so every fragment of that activity asking for it gets the same
     * editor, and the editor outlives configuration changes.
     */
    override fun createEditor(): CycleScheduleEditor =
        ViewModelProvider(requireActivity()).get(EditCycleScheduleEditor::class.java)

    override suspend fun loadEditor(editor: CycleScheduleEditor, context: Context) {
        // Without a launch day, the list starts from today.
        val calendar = arguments?.getSerializable("arg_launched_for_day") as? Calendar ?: Calendar.getInstance()
        // Bundle.getLong gives 0 for a missing key, so -1 is passed only when there are no
        // arguments at all.
        LoadCycleCoroutine(editor as EditCycleScheduleEditor, calendar, context, arguments?.getLong("arg_cycle_id") ?: -1L).invoke()
    }

    override fun hasUnsavedChanges(): Boolean = (cycleScheduleEditor as? EditCycleScheduleEditor)?.hasChanges() ?: false

    // Rewrites the cycle row, its week joins and its activities; removed activities stay deleted.
    override fun saveCycle(database: TimetableDatabase, editor: CycleScheduleEditor) {
        // Nothing is written when no cycle was loaded.
        val cycle = editor.cycle ?: return
        database.runInTransaction {
            val cycleDao = database.cycleDao() as CycleDaoImpl
            // Deleting the row drops its week joins and activities (ON DELETE CASCADE); it comes back
            // with its id, and the kept activities are inserted anew.
            cycleDao.delete(cycle)
            cycleDao.__insertionAdapterOfCycle.insert(cycle)
            database.joinCycleDao().insert(editor.weeks.map { WeekCycleJoin(it.weekId, cycle.cycleId) })
            editor.cycleActivities.forEach { it.cycleActivityId = 0L }
            saveElements(database, cycle, editor.cycleActivities)
            database.updateTimestampDao().updateTimestamp()
        }
    }

    suspend fun deleteCycle(context: Context, cycle: Cycle) {
        DeleteCycleCoroutine(this, context, cycle).invoke()
    }
}
