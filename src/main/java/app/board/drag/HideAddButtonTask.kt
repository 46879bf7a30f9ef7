/*
 * Runnable that hides the given view's add-activity button when run.
 */
package app.board.drag

import android.view.View

class HideAddButtonTask(private val dayFullViewMvc: DayFullViewMvc) : Runnable {
    override fun run() {
        dayFullViewMvc.addActivityButton.visibility = View.GONE
    }
}
