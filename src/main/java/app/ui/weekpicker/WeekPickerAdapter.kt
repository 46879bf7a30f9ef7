/*
 * Lists every week from a PickerController as a checkbox. The controller holds both the week list
 * and the selection state. Each holder gets its WeekCheckListener once, when it is created, and
 * each bind sets the holder's week and check state.
 */
package app.ui.weekpicker

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import app.data.join.Week
import com.melrotor.timetable.R

class WeekPickerAdapter(
        val controller: PickerController
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = controller.allWeeks.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as WeekPickerViewHolder
        val week = controller.allWeeks[position]
        // isBinding is raised around the programmatic isChecked change so WeekCheckListener does
        // not report a recycled row's restored state as a user choice.
        holder.isBinding = true
        holder.week = week
        holder.checkBox.text = week.label
        holder.checkBox.isChecked = controller.isWeekSelected(week)
        holder.isBinding = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_picker_multi_week_item, parent, false) as CheckBox
        val holder = WeekPickerViewHolder(view)
        view.setOnCheckedChangeListener(WeekCheckListener(this, holder))
        return holder
    }

    interface PickerController {
        val allWeeks: ArrayList<Week>
        fun onWeekSelected(week: Week)
        fun onWeekDeselected(week: Week)
        fun isWeekSelected(week: Week): Boolean
    }

    class WeekPickerViewHolder(var checkBox: CheckBox)
        : RecyclerView.ViewHolder(checkBox) {
        var week: Week? = null
        /**
         * True only while onBindViewHolder is updating this holder.
         */
        var isBinding: Boolean = false
    }
}
