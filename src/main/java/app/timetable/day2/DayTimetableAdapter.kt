/*
 * Binds a list of TimetableElement entries to rows built from ActivityButton views. Every row
 * registers the one ElementProviderCallback given to the adapter, so clicks from all rows reach
 * the same listener. On bind, the row gets its element, then its tint, start and end times and
 * label, and the room block, reminder icon and do-not-disturb icon are each shown or hidden
 * according to the element.
 */
package app.timetable.day2

import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.activity.autocomplete.button.ActivityButton
import app.element.TimetableElement
import app.timetable.view.CalendarUtils
import app.timetable.main.ElementProviderCallback
import app.view.factory.ViewHolderFactory
import com.melrotor.timetable.R

class DayTimetableAdapter(private val listener: ElementProviderCallback, private val viewFactory: ViewHolderFactory): RecyclerView.Adapter<RecyclerView.ViewHolder>()  {

    /**
     * Public and mutable: callers fill it directly and must call a notify method afterwards, since
     * the adapter does not watch it for changes.
     */
    val elements = ArrayList<TimetableElement>()
    override fun getItemCount(): Int {
        return elements.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns TimetableViewHolder.
        with(holder as TimetableViewHolder) {
            with(viewMvc) {
                // Stores the element on the row's ActivityButton; the non-null assertions below
                // rely on this assignment.
                activity = elements[position]
                rootView.let {
                    it.findViewById<RelativeLayout>(R.id.button).background.setTint(activity!!.colorIndex)
                    it.findViewById<TextView>(R.id.text_view_start_hour).text = activity!!.formatStartTime()
                    it.findViewById<TextView>(R.id.text_view_end_hour).text = activity!!.formatEndTime()
                    it.findViewById<TextView>(R.id.text_view_label).text = activity!!.label
                    // Rows are reused, so each optional part is explicitly shown or hidden;
                    // without the else branch a previous element's room could stay visible.
                    activity!!.description.let {desc ->
                        if (desc.isNotBlank()) {
                            with(rootView) {
                                CalendarUtils.show(findViewById<ConstraintLayout>(R.id.block_room))
                                findViewById<TextView>(R.id.text_view_room).text = desc
                            }
                        } else {
                            with(rootView) {
                                CalendarUtils.hide(findViewById<ConstraintLayout>(R.id.block_room))
                            }
                        }
                    }
                    // The reminder icon comes from the alarm itself, resolved with the row's
                    // context.
                    activity!!.reminder.let {alarm ->
                        if (alarm.reminderIsActive) {
                            with(rootView) {
                                CalendarUtils.show(findViewById<AppCompatImageView>(R.id.image_view_reminder))
                                findViewById<AppCompatImageView>(R.id.image_view_reminder).setImageDrawable(alarm.getIcon(context))
                            }
                        } else {
                            with(rootView) {
                                CalendarUtils.hide(findViewById<AppCompatImageView>(R.id.image_view_reminder))
                            }
                        }
                    }
                    // Break entries get the do-not-disturb icon; others hide it for the same reuse
                    // reason.
                    if (activity!!.isBreak) {
                        with(rootView) {
                            CalendarUtils.show(findViewById<AppCompatImageView>(R.id.image_view_do_not_disturb))
                        }
                    } else {
                        with(rootView) {
                            CalendarUtils.hide(findViewById<AppCompatImageView>(R.id.image_view_do_not_disturb))
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        viewFactory.layoutInflater.run {
            // Each new row adds the adapter's single listener, so the callback learns of clicks
            // from all rows.
            val viewMvc = ActivityButton(this, null).apply {
                addListener(listener)
            }
            return TimetableViewHolder(viewMvc)
        }
    }

    class TimetableViewHolder(var viewMvc: ActivityButton): RecyclerView.ViewHolder(viewMvc.rootView)
}
