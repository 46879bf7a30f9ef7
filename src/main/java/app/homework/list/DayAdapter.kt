/*
 * Shows one row per day, and each row holds its own nested HomeworkAdapter with that day's
 * homework. Rows follow sortedDates, and each date's items come from homeworkByDate, so both must
 * be filled together, as HomeworkListViewImpl.showHomeworkByDate does. Clicks in the nested
 * adapters reach this adapter as their listener and are passed on unchanged to its own listeners.
 */
package app.homework.list

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.data.preference.Homework
import app.timetable.view.CalendarUtils
import app.ui.base.ListenerAdapter
import app.util.DateFormatter
import com.melrotor.timetable.R
import kotlinx.android.synthetic.main.layout_homework_list_day_item.view.*
import java.util.Calendar
import java.util.Date

class DayAdapter : ListenerAdapter<DayAdapter.Listener>(), HomeworkAdapter.Listener {

    /**
     * Position n shows sortedDates[n], while getItemCount counts homeworkByDate, so both must hold
     * the same dates. A date missing from the map makes the !! lookup in onBindViewHolder throw.
     */
    lateinit var sortedDates: ArrayList<Date>
    var homeworkByDate: HashMap<Date, ArrayList<Homework>> = HashMap()

    override fun onHomeworkClicked(homework: Homework) {
        for (listener in listeners) listener.onHomeworkClicked(homework)
    }

    override fun onHomeworkDoneToggled(homework: Homework) {
        for (listener in listeners) listener.onHomeworkDoneToggled(homework)
    }

    override fun getItemCount(): Int = homeworkByDate.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as DayViewHolder
        val date = sortedDates[position]
        viewHolder.itemView.text_view_label.text = DateFormatter.formatRelativeDate(viewHolder.itemView.context, date)
        // The start of today is the cut-off, so any date earlier than it counts as a past day.
        val now = Calendar.getInstance().apply { CalendarUtils.resetToStartOfDay(this) }
        // Days before today are highlighted
        if (date < now.time) {
            viewHolder.itemView.text_view_label.setTextColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.bubble_red))
        } else {
            // A recycled row may have shown a past day: back to the inflated colour the divider keeps.
            viewHolder.itemView.text_view_label.setTextColor((viewHolder.itemView.line.background as ColorDrawable).color)
        }
        val homeworkList = homeworkByDate[date]!!
        // Each holder got a HomeworkAdapter in onCreateViewHolder, so this cast holds. Its list is
        // refilled in place and fully refreshed, because the holder may be reused from another
        // day.
        val adapter = viewHolder.itemView.recycler.adapter as HomeworkAdapter
        adapter.homeworks.clear()
        adapter.homeworks.addAll(homeworkList)
        adapter.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_homework_list_day_item, parent, false)
        // Copying the label's inflated text colour into the divider keeps that colour at hand
        // after the label has been turned red, so a reused row can be reset.
        view.line.setBackgroundColor(
            view.text_view_label.currentTextColor
        )
        val adapter = HomeworkAdapter()
        adapter.listeners.add(this)
        view.recycler.adapter = adapter
        return DayViewHolder(view)
    }

    class DayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface Listener {
        fun onHomeworkClicked(homework: Homework)

        fun onHomeworkDoneToggled(homework: Homework)
    }
}
