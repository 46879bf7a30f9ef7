/*
 * Builds the hour ruler for the printed week: a ConstraintLayout with one bold hour-label row per
 * hour, stacked top to bottom, and a thin gray vertical line. The constructor does all the work
 * and stores the result as rootView, so the view is ready to attach as soon as it exists. Each
 * row's inner block is hourBlockHeight tall. The whole column is shifted up by the minutes of
 * startMinute past the hour, so the first grid row lines up with the start time.
 */
package app.timetable.print.week.view

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.timetable.view.CalendarUtils
import app.ui.base.ListenerBaseView
import app.util.DateFormatter
import com.melrotor.timetable.R
import java.util.Calendar

/**
 * startMinute and endMinute are minutes since midnight; hourBlockHeight is the pixel height of one
 * hour row.
 */
class HourColumnView(layoutInflater: LayoutInflater, val startMinute: Int, val endMinute: Int, val hourBlockHeight: Int) : ListenerBaseView<Any>() {
    init {
        val result = ConstraintLayout(layoutInflater.context)
        result.id = R.id.hour_block

        // The anchor has no content; its start edge, pushed past the label area by marginStart, is
        // where the vertical line below is drawn.
        val anchor = View(layoutInflater.context)
        anchor.id = View.generateViewId()
        result.addView(anchor)
        (anchor.layoutParams as ConstraintLayout.LayoutParams).apply {
            width = 0
            height = 0

            startToStart = result.id
            endToEnd = result.id
            topToTop = result.id
            bottomToBottom = result.id
            topMargin = layoutInflater.context.resources.getDimensionPixelSize(R.dimen.full_day_hour_height) / 2
            marginStart = layoutInflater.context.resources.getDimensionPixelSize(R.dimen.hour_bloc_delimiter_take_off) + layoutInflater.context.resources.getDimensionPixelSize(R.dimen.full_day_hour_width)

            anchor.layoutParams = this
        }

        anchor.alpha = 0.5f

        // endHour is rounded up, so a partial last hour still gets a row. Example: 510 to 1050
        // gives startHour 8 and endHour 18, and the loop inflates rows 8 through 19, twelve in
        // all.
        var startHour = startMinute / 60
        var endHour = endMinute / 60
        if (endMinute % 60 > 0)
            endHour += 1
        var lastHourView : View? = null
        val calendar = Calendar.getInstance()
        CalendarUtils.resetToStartOfDay(calendar)
        calendar[Calendar.HOUR_OF_DAY] = startHour
        // The range is fixed when the loop starts, so incrementing startHour at the end of each
        // pass only advances the calendar used for the label.
        for (i in startHour until endHour + 2) {
            val view = layoutInflater.inflate(R.layout.layout_hour_view, result, false)
            view.id = View.generateViewId()
            view.tag = i

            view.findViewById<TextView>(R.id.text_view_hour).setTypeface(view.findViewById<TextView>(R.id.text_view_hour).typeface, Typeface.BOLD)
            view.findViewById<TextView>(R.id.text_view_hour).text = DateFormatter.dateFormatShort!!.format(calendar.time)
            result.addView(view)

            val constraintLayout = view.findViewById<ConstraintLayout>(R.id.hour_bloc)
            constraintLayout.layoutParams = constraintLayout.layoutParams.apply {
                height = hourBlockHeight
            }

            // Rows form a vertical stack: the first is pinned to the column top, and each later
            // row to the bottom of the row before it.
            if (lastHourView != null) {
                val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topToBottom = lastHourView.id
                view.layoutParams = layoutParams
            } else {
                val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topToTop = result.id
                view.layoutParams = layoutParams
            }
            lastHourView = view
            calendar[Calendar.HOUR_OF_DAY] = ++startHour
        }

        // Gray line of line_size width that spans the column height at the anchor's start edge,
        // with the same half-label top margin as the anchor.
        val v = View(layoutInflater.context)
        v.id = View.generateViewId()
        v.setBackgroundColor(ContextCompat.getColor(layoutInflater.context, R.color.gray))
        result.addView(v)
        (v.layoutParams as ConstraintLayout.LayoutParams).apply {
            width = layoutInflater.context.resources.getDimensionPixelSize(R.dimen.line_size)
            height = 0
            topToTop = result.id
            bottomToBottom = result.id
            startToStart = anchor.id
            topMargin = layoutInflater.context.resources.getDimensionPixelSize(R.dimen.full_day_hour_height) / 2

            v.layoutParams = this
        }

        // Unary minus binds before %, so 510 gives -30 % 60 = -30, that is -0.5 of a block, and
        // the column moves up half a row so 8:30 sits at the top. A start on the whole hour gives
        // no shift.
        result.translationY = (-startMinute % 60 / 60f) * hourBlockHeight

        rootView = result
    }
}
