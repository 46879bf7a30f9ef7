/*
 * Loads the timetable suggestions, then queries one homework row off the main thread and hands the
 * outcome to a presenter on the main thread. The view model is registered as that presenter's
 * listener, so the loaded homework or the error reaches it through the presenter.
 */
package app.telsatra

import android.content.Context
import androidx.room.RoomSQLiteQuery
import app.data.preference.HomeworkErrorConsumer
import app.data.preference.HomeworkPresenter
import app.data.preference.HomeworkSuccessConsumer
import app.data.preference.SingleHomeworkQuery
import com.melrotor.timetable.database.TimetableDatabase
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Loads the homework with the given id into [TelsaTraViewModel].
 */
class RetrieveHomeworkCoroutine(
    private val viewModel: TelsaTraViewModel,
    private val context: Context,
    private val homeworkId: Long
) {
    operator fun invoke() {
        viewModel.loadAllTimetableElements(context)

        val homeworkPresenter = HomeworkPresenter()
        homeworkPresenter.listeners.add(viewModel)
        // The query runs on the io scheduler and the consumers run on the main thread; rows
        // flagged is_deleting are excluded, and the single placeholder is bound to homeworkId.
        Single.fromCallable(
            SingleHomeworkQuery(
                TimetableDatabase.getInstance(context).homeworkDao(),
                RoomSQLiteQuery.acquire(
                    "select * from homework where id_homework == ? and is_deleting == 0",
                    1
                ).also { statement ->
                    statement.bindLong(1, homeworkId)
                }
            )
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                HomeworkSuccessConsumer(homeworkPresenter),
                HomeworkErrorConsumer(homeworkPresenter))
    }
}
