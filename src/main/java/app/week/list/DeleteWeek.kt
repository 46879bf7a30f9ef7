/*
 * Deletes a week, then sweeps out what it leaves behind: activities and cycles with no week join,
 * and tags no longer attached to anything. Every step runs in order on the caller's coroutine.
 */
package app.week.list

import android.content.Context
import app.data.join.Week
import app.data.join.ensureDefaultWeek
import app.state.DataLoadViewModel
import app.util.UnusedTagCleaner.removeUnusedTags
import com.melrotor.timetable.database.TimetableDatabase

suspend fun deleteWeek(
    viewModel: WeekListViewModel,
    context: Context,
    week: Week,
    weeks: ArrayList<Week>,
) {
    val timetableDatabase = TimetableDatabase.getInstance(context)
    timetableDatabase.weekDao().delete(week)
    // Writes the remaining weeks back so their stored order matches the list.
    timetableDatabase.weekDao().update(weeks)
    // Remove activities that no longer belong to any week
    val activityWithLessonTagList = timetableDatabase.activityDao().getAll()
    val weekActivityJoinDao = timetableDatabase.weekActivityJoinDao()
    // One join lookup is made per activity, and an activity joined to any other week is kept.
    for (activityWithLessonTag in activityWithLessonTagList) {
        val joinedWeeks = weekActivityJoinDao.getWeeks(activityWithLessonTag.id)
        if (joinedWeeks.isEmpty()) {
            timetableDatabase.activityDao().delete(activityWithLessonTag)
        }
    }
    val cycleDao = timetableDatabase.cycleDao()
    // Cycles left without any week join are removed in the same way.
    for (cycleActivityJoinAndTag in cycleDao.getAll()) {
        val cycles = timetableDatabase.cycleWeekJoinDao()
            .getCyclesOf(cycleActivityJoinAndTag.cycleId)
        if (cycles.isEmpty()) {
            timetableDatabase.cycleDao().delete(cycleActivityJoinAndTag)
        }
    }
    // Runs after both sweeps, so tags freed by those deletions are removed too.
    removeUnusedTags(timetableDatabase)
    // With the last week gone, a default week is created and the list reloaded so the screen never
    // stays empty.
    if (weeks.size == 0) {
        ensureDefaultWeek(context)
        // Reset to INITIALIZED before loadWeeks, which sets LOADED again and notifies listeners
        // with the default week.
        viewModel.setLoadState(DataLoadViewModel.LoadState.INITIALIZED)
        viewModel.loadWeeks(context)
    }
    // Stamped last, after every change above has been written.
    timetableDatabase.updateTimestampDao().updateTimestamp()
}
