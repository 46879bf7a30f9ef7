/*
 * Hides the week view's add-activity button when run, typically posted with a delay.
 */
package app.timetable.week

import android.view.View

class HideAddButtonTask(private val clickAction: WeekViewMvc.AddButtonClickAction) :
    Runnable {
    override fun run() {
        clickAction.weekView.addActivityView.visibility = View.GONE
    }

}
