/*
 * Base timetable view whose showLoading is posted to the content view's queue, where it hides the
 * content and shows the loading view.
 */
package app.timetable.day

import android.view.View
import app.ui.base.BaseView

abstract class AbstractTimetableView : BaseView(), TimetableView{

    override fun showLoading() {
        contentView?.post {
            contentView?.visibility = View.INVISIBLE
            loadingView?.visibility = View.VISIBLE
        }
    }

}
