/*
 * Shows the seven weekdays as checkboxes in the locale's week order, each checkbox's state read
 * from a Controller. At construction, weekDays is filled once so that each adapter position maps
 * to a Calendar DAY_OF_WEEK value. While a holder is being bound its bound flag is set, so that
 * DayCheckedListener ignores the programmatic check change and reports only user toggles back to
 * the Controller.
 */
package app.daypicker

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import app.util.DateFormatter
import com.melrotor.timetable.R
import java.util.Calendar

class DayAdapter(val controller: Controller) :
    RecyclerView.Adapter<DayAdapter.DayViewHolder>() {

    /**
     * Adapter position to Calendar DAY_OF_WEEK value, in week order starting from the locale's
     * first day.
     */
    private val weekDays = IntArray(7)

    init {
        Calendar.getInstance().apply {
            set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
            for (index in 0 until 7) {
                weekDays[index] = get(Calendar.DAY_OF_WEEK)
                // Adding one day after Saturday (7) rolls over to Sunday (1).
                add(Calendar.DAY_OF_WEEK, 1)
            }
        }
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        // Suppresses checked-change callbacks while the holder is being bound
        holder.bound = true
        val dayValue = weekDays[position]
        holder.dayValue = dayValue
        // This date is used only to format the weekday name for the label.
        val time = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_WEEK, dayValue)
        }.time
        // The label is empty if no weekday formatter is available.
        holder.checkBox.text = DateFormatter.dateFormatWeekday?.format(time) ?: ""
        holder.checkBox.isChecked = controller.isDaySelected(dayValue)
        holder.bound = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        return DayViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_day_picker_item, parent, false) as CheckBox)
            .apply {
                checkBox.setOnCheckedChangeListener(
                    DayCheckedListener(this@DayAdapter, this))
            }
    }

    override fun getItemCount(): Int {
        return 7
    }

    class DayViewHolder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox) {
        /**
         * Stays -1 until the holder is first bound.
         */
        var dayValue = -1
        var bound = false
    }

    interface Controller {

        fun addDay(day: Int)

        fun removeDay(day: Int)

        fun isDaySelected(day: Int): Boolean
    }
}
