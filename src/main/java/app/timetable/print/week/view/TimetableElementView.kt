/*
 * Wraps one timetable element in an inflated block for the printable week grid. The constructor
 * inflates the layout, gives it a fresh view id and fills it through bindContent. WeekLayoutTask
 * then reads minMinuteOfDay and maxMinuteOfDay to size and cluster the block, and calls
 * placeBetween to anchor it. Vertical position is a translationY computed from the start minute.
 * Horizontal position comes from ConstraintLayout start and end constraints. The block hands its
 * element back through TimetableElementProvider.
 */
package app.timetable.print.week.view

import android.animation.LayoutTransition
import android.graphics.PorterDuff
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import app.element.TimetableElement
import app.timetable.main.TimetableElementProvider
import app.timetable.view.CalendarUtils
import app.ui.base.ListenerBaseView
import app.util.DeviceModelChecker
import com.melrotor.timetable.R
import java.util.Calendar
import kotlin.math.min

class TimetableElementView(
    layoutInflater: LayoutInflater,
    viewGroup: ViewGroup?,
    val recycleIdentifier: String,
    val overnight: Boolean,
    var activity: TimetableElement?,
    column: Int,
    val compact: Boolean,
    val dayStartMinute: Int,
    val dayEndMinute: Int,
    val hourHeight: Int
) : ListenerBaseView<Any>(), TimetableElementProvider {

    var column = 0
    val flags: Array<Boolean> = arrayOf(true,true,true,true)
    /**
     * WeekLayoutTask sets this to the date of the column showing the element, or to the previous
     * day for an overnight carry-over, so it holds the day the element started.
     */
    var calendar: Calendar = Calendar.getInstance()
    /**
     * Half of the full_day_hour_height dimension in pixels. placeBetween adds it to every
     * translationY, so a 120 px hour shifts each block down by 60 px.
     */
    var topOffset: Int

    init {
        val activityView = layoutInflater.inflate(R.layout.button_timetable_element_full, viewGroup, false) as ViewGroup
        // Listed device models get no layout animation at all. On other devices only child size
        // and position changes animate, over 75 ms.
        if (DeviceModelChecker.isDeviceListed) activityView.layoutTransition = null
        else
        {
            activityView.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
            activityView.layoutTransition.setDuration(75)
        }
        topOffset = layoutInflater.context.resources.getDimensionPixelSize(R.dimen.full_day_hour_height) / 2
        // A generated id is needed because neighbouring blocks in the same ConstraintLayout
        // constrain to this one by id in placeBetween.
        activityView.id = View.generateViewId()
        // rootView must be assigned before bindContent, which looks up every child through it.
        rootView = activityView
        bindContent()
    }

    val maxMinuteOfDay: Int
        get() {
            // Without an element the end is 0. Otherwise the end is raised to at least
            // minMinuteOfDay + 10, capped at dayEndMinute and shifted by dayStartMinute. Example:
            // day 480–1200 and element 540–600 give a start of 60, then max(70, 600) = 600 and
            // min(600, 1200) = 600, minus 480 gives 120.
            val activity = activity ?: return 0
            // An overnight block shows only the part after midnight, so its end minute loses one
            // day: 1530 becomes 90.
            val targetDay = if (overnight) activity.endMinuteOfDay - 24 * 60 else activity.endMinuteOfDay
            Log.e("a","getMaxMinuteOfDay retourne ${min((minMinuteOfDay + 10).coerceAtLeast(targetDay),dayEndMinute)}")
            return min((minMinuteOfDay + 10).coerceAtLeast(targetDay),dayEndMinute) - dayStartMinute
        }

    val minMinuteOfDay: Int
        get() {
            Log.e("a","getMinMinuteOfTheDay retourne ${(if (!overnight) activity?.startMinuteOfDay ?: 0 else 0) - dayStartMinute}")
            // Overnight blocks start at minute 0 of their column. Values are relative to
            // dayStartMinute, so a 540 start with a 480 day start gives 60.
            return (if (!overnight) activity?.startMinuteOfDay ?: 0 else 0) - dayStartMinute
        }

    fun bindContent() {
        // With no element bound, the inflated defaults stay untouched.
        val activity = activity ?: return
        val color = activity.colorIndex
        val label = activity.label
        val description = activity.description

        rootView.run {
            val appContext = context
            // set color
            findViewById<RelativeLayout>(R.id.container_for_background).background = DrawableCompat.wrap(findViewById<RelativeLayout>(R.id.container_for_background).background).apply {
                setTint(color)
                setTintMode(PorterDuff.Mode.MULTIPLY)
            }
            // set label
            findViewById<TextView>(R.id.text_view_label).text = label
            // set description
            findViewById<TextView>(R.id.text_view_room).text = description
            // A zero width collapses the room block, so compact blocks and blank descriptions
            // leave all horizontal space to the label.
            if (compact || description.isBlank()) {
                findViewById<ConstraintLayout>(R.id.block_room).layoutParams = findViewById<ConstraintLayout>(R.id.block_room).layoutParams.apply {
                    width = 0
                }
            } else {
                findViewById<ConstraintLayout>(R.id.block_room).layoutParams = findViewById<ConstraintLayout>(R.id.block_room).layoutParams.apply {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
            // tint image view
            findViewById<AppCompatImageView>(R.id.image_view_room).drawable.setTint(findViewById<TextView>(R.id.text_view_label).currentTextColor)
            // icon for reminder
            val reminder = activity.reminder
            // The reminder icon shows only when the block is not compact and the reminder is
            // active. Its drawable is set from the reminder before it is shown.
            if (compact || !reminder.reminderIsActive) CalendarUtils.hide(findViewById<AppCompatImageView>(R.id.image_view_reminder))
            else {
                findViewById<AppCompatImageView>(R.id.image_view_reminder).setImageDrawable(reminder.getIcon(appContext))
                CalendarUtils.show(findViewById<AppCompatImageView>(R.id.image_view_reminder))
            }
            // do not disturb
            if (!compact && activity.isBreak) {
                // Break elements get a visible do-not-disturb icon tinted like the label.
                // Otherwise the icon gets zero width and INVISIBLE, so it keeps no room.
                findViewById<ImageView>(R.id.image_view_do_not_disturb).layoutParams = findViewById<ImageView>(R.id.image_view_do_not_disturb).layoutParams.apply {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                findViewById<ImageView>(R.id.image_view_do_not_disturb).drawable.setTint(findViewById<TextView>(R.id.text_view_label).currentTextColor)
                findViewById<ImageView>(R.id.image_view_do_not_disturb).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.image_view_do_not_disturb).layoutParams = findViewById<ImageView>(R.id.image_view_do_not_disturb).layoutParams.apply {
                    width = 0
                }
                findViewById<ImageView>(R.id.image_view_do_not_disturb).visibility = View.INVISIBLE
            }
        }
    }

    fun placeBetween(startNeighbour: View, endNeighbour: View, endsAtGridEdge: Boolean) {
        rootView.run {
            // -1 clears a constraint. The start is always tied to the end of startNeighbour with
            // no margin. The end goes either to the neighbour's end (endsAtGridEdge) or to its
            // start, and only one constraint of each pair stays set.
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                startToStart = -1
                startToEnd = startNeighbour.id
                marginStart = 0
                if (endsAtGridEdge) {
                    endToStart = -1
                    endToEnd = endNeighbour.id
                } else {
                    endToEnd = -1
                    endToStart = endNeighbour.id
                }
            }
            // Vertical placement is a translation, not a constraint: topOffset 60, a start of 90
            // minutes and an hourHeight of 120 give 60 + 1.5 × 120 = 240 px.
            translationY = topOffset + minMinuteOfDay.toFloat()/60 * hourHeight
        }
    }

    /**
     * Throws when no element is bound.
     */
    override fun getTimetableElement(): TimetableElement {
        return activity!!
    }
}
