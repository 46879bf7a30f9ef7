/*
 * Turns an x-axis value of the stacked bar chart into a short weekday label. It rounds the value
 * to a bar index and looks up that bar's day in the fragment's stats data.
 */
package app.stats.chart

import app.util.DateFormatter
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter
import java.util.Calendar
import kotlin.math.roundToInt

class DayAxisFormatter(private val fragment: StatsStackedBarFragment) : ValueFormatter() {
  override fun getFormattedValue(value: Float, axis: AxisBase?): String {
    val roundedValue = value.roundToInt()
    val days = fragment.getStatsData().getDays()
    if (roundedValue in days.indices) {
      val calendar = Calendar.getInstance()
      // Only the weekday field changes, so the date falls within the calendar's current week.
      calendar.set(Calendar.DAY_OF_WEEK, days[roundedValue])
      return DateFormatter.dateFormatShortWeekday!!.format(calendar.time)
    }
    // Values outside the bar indices, such as ticks past either end of the axis, get an empty
    // label.
    return ""
  }
}
