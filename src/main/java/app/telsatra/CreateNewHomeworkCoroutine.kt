/*
 * Puts a blank homework into the view model, marks it loaded, then notifies listeners on the main
 * thread; timetable elements load first, on the calling thread.
 */
package app.telsatra

import android.content.Context
import app.data.preference.Homework
import app.state.DataLoadViewModel
import app.util.IntegerListHolder
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Prepares [TelsaTraViewModel] with a new, empty homework.
 */
class CreateNewHomeworkCoroutine(
    private val viewModel: TelsaTraViewModel,
    private val context: Context
) {
    operator fun invoke() {
        viewModel.loadAllTimetableElements(context)
        // Date(1L) is the value validation reads as no due date chosen.
        viewModel.homework = Homework(0L, "", Date(1L), "",
            IntegerListHolder.integerList!!.indices.random(), false)
        viewModel.state = DataLoadViewModel.LoadState.LOADED

        GlobalScope.launch(Dispatchers.Main) {
            viewModel.notifyDataLoaded()
        }
    }
}
