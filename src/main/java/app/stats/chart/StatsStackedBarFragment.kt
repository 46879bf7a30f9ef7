/*
 * Shows weekly statistics as a stacked bar chart, with one bar per day, above a legend list.
 * showStats builds a legend for the whole range, then one bar data set and one legend list for
 * each day, and swaps them into the chart and the RecyclerView. onCreateView sets up the chart
 * once and attaches DayAxisFormatter for the x labels and ValueSelectionListener. That listener
 * reads the two legend fields to switch the legend between one day and all days.
 */
package app.stats.chart

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.stats.StatsData
import app.stats.legend.LegendElement
import app.stats.legend.StatsFragment
import com.melrotor.timetable.R
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.StackedValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet

class StatsStackedBarFragment : StatsFragment() {

  /**
   * Legend entries for all the stats passed to showStats, null until the first non-empty call.
   * ValueSelectionListener restores them when the selection is cleared.
   */
  var allDaysLegendElements: ArrayList<LegendElement>? = null
  /**
   * Holds one legend list per bar, in the same order as getDays(), so a data set index picks the
   * matching day's list.
   */
  var daysLegendElement: ArrayList<ArrayList<LegendElement>>? = null

  override fun showStats(stats: StatsData.DayStats) {
    // With no entries, the chart data and the legend adapter are cleared but the chart stays
    // visible, so it shows the no-data text set in onCreateView.
    if (stats.entries.size == 0) {
      view?.findViewById<RecyclerView>(R.id.recycler_legend)?.adapter = null
      view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility =
          View.GONE
      view?.findViewById<BarChart>(R.id.bar_chart)?.data = null
      view?.findViewById<BarChart>(R.id.bar_chart)?.visibility =
          View.VISIBLE
      view?.findViewById<BarChart>(R.id.bar_chart)?.requestLayout()
      return
    }

    /* Update legend */
    allDaysLegendElements = ArrayList(stats.entries.map {
      // The percent is the entry's share of stats.total, e.g. 90 of 360 minutes gives 25f.
      LegendElement(
          it.label,
          it.color,
          it.minutes,
          it.minutes * 100f / stats.total
      )
    })

    /* One bar per day (STACKED BAR)  */
    val newDaysLegendElement = ArrayList<ArrayList<LegendElement>>()
    val dataSets = ArrayList<IBarDataSet>()
    val days = getStatsData().getDays()
    val statsList = days.map { dayOfWeek -> getStatsData().daysStats[dayOfWeek] }
    // Every segment is divided by the largest daily total, so the busiest day's bar sums to 1 and
    // the other bars are in proportion; e.g. totals of 300 and 150 give heights 1.0 and 0.5. The
    // value falls back to 1 only when there are no days.
    val maxSum = statsList.maxByOrNull { it.total }?.total?.toFloat() ?: 1f
    statsList.forEachIndexed { day, stats ->
      /* Data */
      val label = ""
      val values = ArrayList<BarEntry>()
      // Adds one stacked entry at x = day index, with one y value per category; DayAxisFormatter
      // rounds this x back to the index.
      values.add(
          BarEntry(
              day.toFloat(),
              stats.entries.map { it.minutes / maxSum }.toFloatArray()
          )
      )
      // Each day gets its own data set, so a highlight's dataSetIndex equals the day index used by
      // ValueSelectionListener.
      val set = BarDataSet(values, label)
      set.colors = stats.entries.map { it.color }
      // A day without entries would have no colours, so one white colour is supplied for the set.
      if (set.colors.size == 0) {
        set.colors = listOf(Color.WHITE)
      }
      set.highLightColor = Color.WHITE
      set.barShadowColor = 50
      dataSets.add(set)

      /* Legend */
      newDaysLegendElement.add(
          ArrayList(stats.entries.map {
            // Per-day percentages use that day's own total, while the bar heights use maxSum.
            LegendElement(
                it.label,
                it.color,
                it.minutes,
                it.minutes * 100f / stats.total
            )
          })
      )
    }
    // The field is replaced as a whole after the loop, so it holds one list for each data set of
    // the new chart.
    daysLegendElement = newDaysLegendElement

    /* Create the data set */
    view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility =
        View.GONE
    val barData = BarData(dataSets)
    val valueFormatter = StackedValueFormatter(false, "", 1)
    barData.setValueFormatter(valueFormatter)
    // Values are not drawn, so the formatter above takes effect only if drawing is turned back on.
    barData.setDrawValues(false)
    // clear() drops the old data and any highlight before the new BarData is set.
    view?.findViewById<BarChart>(R.id.bar_chart)?.clear()
    view?.findViewById<BarChart>(R.id.bar_chart)?.data = barData
    // Fits the x range to the bars so the first and last bars are not cut off.
    view?.findViewById<BarChart>(R.id.bar_chart)?.setFitBars(true)
    view?.findViewById<BarChart>(R.id.bar_chart)?.requestLayout()
    // The legend starts with all days; ValueSelectionListener swaps in one day's list when a bar
    // is selected.
    allDaysLegendElements?.let {
      view?.findViewById<RecyclerView>(R.id.recycler_legend)?.adapter =
          LegendAdapter(it)
    }
    view?.findViewById<BarChart>(R.id.bar_chart)?.visibility =
        View.VISIBLE
    view?.findViewById<RecyclerView>(R.id.recycler_legend)?.visibility =
        View.VISIBLE
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    val view =
        inflater.inflate(R.layout.fragment_stats_stacked_bar, container, false)

    /* Bar chart setup */
    view.findViewById<BarChart>(R.id.bar_chart).description = null
    view.findViewById<BarChart>(R.id.bar_chart).setNoDataText(
        getString(R.string.no_data_for_current_filter))
    view.findViewById<BarChart>(R.id.bar_chart).legend.isEnabled = false
    view.findViewById<BarChart>(R.id.bar_chart).xAxis?.run {
      position = XAxis.XAxisPosition.BOTTOM
      setDrawAxisLine(false)
      setDrawGridLines(false)
    }
    view.findViewById<BarChart>(R.id.bar_chart).axisLeft?.run {
      setDrawLabels(false)
      setDrawAxisLine(false)
      setDrawGridLines(false)
    }
    view.findViewById<BarChart>(R.id.bar_chart).axisRight?.run {
      setDrawLabels(false)
      setDrawAxisLine(false)
      setDrawGridLines(false)
    }
    view.findViewById<BarChart>(R.id.bar_chart).setDrawGridBackground(false)
    view.findViewById<BarChart>(R.id.bar_chart).setDrawBarShadow(false)
    view.findViewById<BarChart>(R.id.bar_chart).setScaleEnabled(false)
    // Full-bar highlighting selects the whole stack, so a tap anywhere on a bar selects that day.
    view.findViewById<BarChart>(R.id.bar_chart).isHighlightFullBarEnabled = true
    view.findViewById<BarChart>(R.id.bar_chart).setOnChartValueSelectedListener(
        ValueSelectionListener(this, view))
    view.findViewById<BarChart>(R.id.bar_chart).xAxis.valueFormatter =
        DayAxisFormatter(this)
    // A temporary TextView supplies the theme's default text colour; the value is a colour int,
    // not a resource id.
    val primaryTextColorResId = TextView(context).currentTextColor
    view.findViewById<BarChart>(R.id.bar_chart).xAxis.textColor =
        primaryTextColorResId
    return view
  }
}
