/*
 * Shows one checkbox per day supplied by the controller, checked when that day is selected. Each
 * holder gets a single listener at creation, which reads the holder's current day when fired, so a
 * recycled holder reports its new day. The updating flag stops binding from echoing back as a user
 * change.
 */
package app.stats.days

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.melrotor.timetable.R

class DayPickerAdapter(val controller: Controller) : RecyclerView.Adapter<DayPickerAdapter.DayViewHolder>() {

    /** Provides the days to display and keeps track of the selected ones */
    interface Controller {
        fun getDayCount(): Int

        fun getDay(position: Int): String

        fun isDaySelected(day: String): Boolean

        fun addDay(day: String)

        fun removeDay(day: String)
    }

    override fun getItemCount(): Int {
        return controller.getDayCount()
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        // Setting isChecked below fires the check listener, so the flag must be raised before it
        // and lowered only after it.
        holder.updating = true
        val day = controller.getDay(position)
        holder.dayName = day
        holder.checkbox.text = day
        holder.checkbox.isChecked = controller.isDaySelected(day)
        holder.updating = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        // The layout's root view must be a CheckBox, or this cast throws.
        val checkBox = LayoutInflater.from(parent.context).inflate(R.layout.layout_day_picker_item, parent, false) as CheckBox
        val holder = DayViewHolder(checkBox)
        checkBox.setOnCheckedChangeListener(DayCheckListener(this, holder))
        return holder
    }

    class DayViewHolder(val checkbox: CheckBox) : RecyclerView.ViewHolder(checkbox) {
        var updating = false
        var dayName: String? = null
    }
}
