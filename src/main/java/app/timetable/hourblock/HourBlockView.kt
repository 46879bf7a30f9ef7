/*
 * Builds a 24-row hour column inside a ConstraintLayout: a half-transparent background layer, one
 * inflated row per hour stacked top to bottom, and a thin vertical gray line. Each row holds its
 * hour as its tag and shares one click listener and one touch listener. The touch listener only
 * records where the finger went down; the click listener then reports that hour and x to every
 * registered HourClickListener.
 */
package app.timetable.hourblock

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.timetable.view.CalendarUtils
import app.ui.base.ListenerBaseView
import app.util.DateFormatter
import com.melrotor.timetable.R
import java.util.Calendar

class HourBlockView(layoutInflater: LayoutInflater) :
    ListenerBaseView<HourBlockView.HourClickListener>() {
    /**
     * Written on ACTION_DOWN and read on click, so it holds the x of the touch that began the
     * click, measured within the touched row.
     */
    var touchX: Float = 0f
    val clickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // The tag is the row's loop index, 0 through 23, set in init.
            val hour = view.tag as Int
            val x = touchX
            listeners.forEach { mainView -> mainView.onHourClick(hour, x) }
        }
    }
    val touchListener: View.OnTouchListener = object : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) {
                touchX = event.x
            }
            // Returning false leaves the event unconsumed, so the row's normal click handling
            // still runs and clickListener fires.
            return false
        }
    }

    interface HourClickListener {
        fun onHourClick(hour: Int, touchX: Float)
    }

    init {
        val hourBlock = ConstraintLayout(layoutInflater.context).apply {
            id = R.id.hour_block
        }

        val background = layoutInflater
            .inflate(R.layout.layout_hours_background, hourBlock, false)
            .apply { id = View.generateViewId() }

        hourBlock.addView(background)
        val layoutParams = background.layoutParams as ConstraintLayout.LayoutParams
        // Zero size with all four edges constrained to the parent makes the background stretch to
        // fill it, minus its margins.
        layoutParams.height = 0
        layoutParams.width = 0
        layoutParams.topToTop = hourBlock.id
        layoutParams.bottomToBottom = hourBlock.id
        layoutParams.startToStart = hourBlock.id
        layoutParams.endToEnd = hourBlock.id
        // Offset by half of full_day_hour_height; the vertical line below uses the same top
        // margin.
        layoutParams.topMargin = layoutInflater.context.resources.getDimensionPixelSize(R.dimen.full_day_hour_height) / 2
        layoutParams.setMarginStart(layoutInflater.context.resources.getDimensionPixelSize(R.dimen.full_day_hour_width) + layoutInflater.context.resources.getDimensionPixelSize(R.dimen.hour_bloc_delimiter_take_off))
        background.layoutParams = layoutParams
        background.alpha = 0.5F

        var lastBlock: View? = null
        val calendar = Calendar.getInstance().apply {
            // The calendar starts at hour 0 and is moved forward one hour after each row, so row i
            // shows hour i in DateFormatter's short format.
            CalendarUtils.resetToStartOfDay(this)
            set(Calendar.HOUR_OF_DAY, 0)
        }
        for (i in 0..23) {
            val params: ConstraintLayout.LayoutParams

            val hourItem = layoutInflater.inflate(R.layout.layout_hour_view, hourBlock, false).apply {
                id = View.generateViewId()
                tag = i
                setOnClickListener(clickListener)
                setOnTouchListener(touchListener)
                findViewById<TextView>(R.id.text_view_hour).text = DateFormatter.dateFormatShort!!.format(calendar.time)
            }

            hourBlock.addView(hourItem)
            // The first row is pinned to the container's top and each later row below the previous
            // one, forming a vertical stack.
            if (lastBlock != null) {
                params = hourItem.layoutParams as ConstraintLayout.LayoutParams
                params.topToBottom = lastBlock.id
                hourItem.layoutParams = params
            } else {
                params = hourItem.layoutParams as ConstraintLayout.LayoutParams
                params.topToTop = hourBlock.id
                hourItem.layoutParams = params
            }

            lastBlock = hourItem
            calendar.apply {
                set(Calendar.HOUR_OF_DAY, i + 1)
            }
        }


        val line = View(layoutInflater.context).apply {
            id = View.generateViewId()
            setBackgroundColor(ContextCompat.getColor(layoutInflater.context, R.color.gray))
        }
        hourBlock.addView(line)
        val params = line.layoutParams as ConstraintLayout.LayoutParams
        params.height = 0
        // Stretched from top to bottom with a fixed width, starting at the background's start
        // edge.
        params.width = layoutInflater.context.resources.getDimensionPixelSize(R.dimen.line_size)
        params.topToTop = hourBlock.id
        params.bottomToBottom = hourBlock.id
        params.startToStart = background.id
        params.topMargin = layoutInflater.context.resources.getDimensionPixelSize(R.dimen.full_day_hour_height) / 2
        line.layoutParams = params

        rootView = hourBlock
    }
}
