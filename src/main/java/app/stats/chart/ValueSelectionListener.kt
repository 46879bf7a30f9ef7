package app.stats.chart

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melrotor.timetable.R
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import java.util.Calendar

class ValueSelectionListener(
    private val fragment: StatsStackedBarFragment,
    private val root: View) : OnChartValueSelectedListener {
  /**
   * dataSetIndex is the day's index, since showStats builds one data set per day, so the date
   * shown is that selected day of the current week.
   */
  override fun onValueSelected(entry: Entry?, h: Highlight?) {
    if (h != null) {
      // Nothing happens until showStats has built the per-day legends.
      val stats = fragment.daysLegendElement?.get(h.dataSetIndex) ?: return
      /* Update day */
      val calendar = Calendar.getInstance()
      calendar.set(
          Calendar.DAY_OF_WEEK,
          fragment.getStatsData().getDays()[h.dataSetIndex])
      /* Update card */
      root.findViewById<RecyclerView>(R.id.recycler_legend).adapter =
          LegendAdapter(
              stats,
              calendar.time)
    }
  }

  /**
   * Goes back to the all-days legend. The adapter becomes null if no stats were shown yet.
   */
  override fun onNothingSelected() {
    /* Update card */
    root.findViewById<RecyclerView>(R.id.recycler_legend).adapter =
        fragment.allDaysLegendElements?.let {
          LegendAdapter(it)
        }
  }
}
