/*
 * Shows a single-choice list for a new week. Row 0 means a week with no copied activities, and
 * each later row copies activities from an existing week. Each click redraws the old and new rows
 * and reports the chosen id, with -1 standing for row 0.
 */
package app.ui.weekedit

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.data.join.Week
import app.util.setDebouncedClickListener
import com.melrotor.timetable.R
import kotlinx.android.synthetic.main.layout_week_add_or_edit_week_list_item.view.*

class WeekListAdapter(
        initialWeeks: ArrayList<Week>,
        private val listener: WeekSelectionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val weeks = ArrayList<Week?>()
    // -1 selects the null entry, and selectedIndex 0 matches it, so row 0 starts checked.
    private var selectedWeekId: Long = -1L
    private var selectedIndex = 0

    init {
        // The first entry stands for a week without copied activities.
        weeks.add(null)
        weeks.addAll(initialWeeks)
    }

    override fun getItemCount() = weeks.size

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, index: Int) {
        val holder = viewHolder as WeekItemHolder
        val ctx = holder.itemView.radio_button.context
        val week = weeks[index]
        holder.week = week

        // A row is checked when its week id equals selectedWeekId, or when it is the null row and
        // the id is -1.
        holder.itemView.radio_button.isChecked =
            (week == null && selectedWeekId == -1L) || (week != null && selectedWeekId == week.weekId)

        holder.itemView.radio_button.text = if (index == 0) {
            ctx.getString(R.string.week_without_activity)
        } else {
            ctx.getString(R.string.copy_activities_from_week_s, holder.week?.label.orEmpty())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_week_add_or_edit_week_list_item, parent, false)
        val viewHolder = WeekItemHolder(view)
        view.setDebouncedClickListener {
            selectedWeekId = viewHolder.week?.weekId ?: -1L
            // Both the old and new rows are refreshed so only one radio stays checked; e.g. moving
            // from row 0 to row 2 rebinds rows 0 and 2, then selectedIndex becomes 2.
            notifyItemChanged(selectedIndex)
            notifyItemChanged(viewHolder.adapterPosition)
            selectedIndex = viewHolder.adapterPosition
            listener.onWeekChosen(selectedWeekId)
        }
        return viewHolder
    }

    class WeekItemHolder(view: View): RecyclerView.ViewHolder(view) {
        var week: Week? = null
    }

    interface WeekSelectionListener {
        fun onWeekChosen(weekId: Long)
    }
}
