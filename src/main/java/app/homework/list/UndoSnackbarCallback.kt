package app.homework.list

import app.data.preference.HomeworkDao
import app.feedback.FeedbackPreferences
import app.util.BackgroundExecutor
import app.util.InvokeRunnable
import com.melrotor.timetable.screens.homeworklist.HomeworkFinishAction
import com.google.android.material.snackbar.Snackbar

/**
 * Finalises a pending removal when the snackbar goes away, however it was dismissed.
 */
class UndoSnackbarCallback(val view: HomeworkFinishAction, val repository: HomeworkDao) : Snackbar.Callback() {
    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
        // The flag is still set only if undo was not pressed, since UndoClickListener clears it.
        // The delete then runs on the executor.
        if (view.homework.isDeleting) {
            BackgroundExecutor.executor.execute(
                InvokeRunnable {
                    repository.deleteHomework(view.homework)
                }
            )
        }
        // The feedback snackbar is offered after every dismissal, whether or not undo was pressed.
        if (FeedbackPreferences(view.activity).shouldRequestFeedback()) view.activity.mViewMvc.animateContent()
    }
}
