/*
 * Contract for a timetable screen: it exposes loading and content views, can show a loading state,
 * and renders events for a week.
 */
package app.timetable.day

import android.view.View
import app.data.join.Week
import app.element.TimetableElement
import app.ui.base.RootViewProvider
import java.util.ArrayList

interface TimetableView : RootViewProvider {

    val loadingView: View?
    val contentView: View?

    fun showLoading()

    fun showEvents(events: ArrayList<TimetableElement>?, week: Week?)

}
