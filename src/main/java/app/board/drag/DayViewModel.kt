/*
 * Day-page ViewModel on top of DayBaseViewModel that adds a scroll position LiveData and hands
 * click listeners to the inherited addListener.
 */
package app.board.drag

import androidx.lifecycle.MutableLiveData
import app.timetable.day.DayBaseViewModel
import app.timetable.main.MainViewModel

class DayViewModel : DayBaseViewModel() {

    // Scroll offset shared by all day pages.
    val scrollPosition = MutableLiveData<Int>()

    fun setClickListener(listener: MainViewModel.ButtonClickListener) {
        addListener(listener)
    }
}
