/*
 * Draws the day statistics as a pie chart with a legend list and keeps the two in step. showStats
 * turns each entry into a colored slice and a legend row, hides the progress bar and installs a
 * new legend adapter. Chart taps reach the legend through PieValueSelectedListener, and legend
 * selections come back through onItemSelected to highlight a slice.
 */
package app.stats.legend2

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import app.stats.StatsData
import app.stats.legend.LegendElement
import app.stats.legend.StatsFragment
import com.melrotor.timetable.R
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import kotlin.math.min

class PieStatsFragment : StatsFragment(), LegendAdapter.OnItemSelectedListener {

    override fun onItemSelected(position: Int) {
        val chart = view?.findViewById<PieChart>(R.id.pie_chart)
        // -1 means no legend row is selected; a data-set index of -1 clears the chart's highlight.
        if (position == -1) {
            chart?.highlightValue(0f, -1)
        } else {
            // The legend position is used as the slice's x index in the only data set, index 0.
            chart?.highlightValue(position.toFloat(), 0)
        }
    }

    override fun showStats(stats: StatsData.DayStats) {
        //No data
        if (stats.entries.size == 0) {
            (this.view?.findViewById<RecyclerView>(R.id.recycler_legend))?.adapter = null
            (this.view?.findViewById<ProgressBar>(R.id.progress_bar))?.visibility = View.GONE
            (this.view?.findViewById<PieChart>(R.id.pie_chart))?.data = null
            (this.view?.findViewById<PieChart>(R.id.pie_chart))?.visibility = View.VISIBLE
            // With its data null, the chart shows the no-data text set in onCreateView.
            this.view?.findViewById<PieChart>(R.id.pie_chart)?.requestLayout()
        } else {
            val colors = ArrayList<Int>(0)
            val entries = ArrayList<PieEntry>()
            val legendElements = ArrayList<LegendElement>()

            stats.entries.forEach {
                colors.add(it.color)
                // This is the entry's share of the total on a 0 to 100 scale; for example, 90 of
                // 600 minutes gives 15.
                val percent = it.minutes.toFloat() / stats.total.toFloat() * 100

                // Slices under 3% get an empty label. Longer labels are cut to indices 0..12, so a
                // 20-character label shows its first 13 characters.
                entries.add(
                    PieEntry(
                        it.minutes.toFloat(),
                        if (percent < 3) "" else it.label.substring(
                            0..min(
                                it.label.length - 1,
                                12
                            )
                        )
                    )
                )
                // The legend row keeps the full label and the unrounded percent.
                legendElements.add(LegendElement(it.label, it.color, it.minutes, percent))
            }

            val dataSet = PieDataSet(entries, null)
            dataSet.colors = colors
            dataSet.setDrawValues(false)
            dataSet.sliceSpace = 0.5F

            this.view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.GONE

            //Clear the chart, including its highlight, before updating data
            this.view?.findViewById<PieChart>(R.id.pie_chart)?.let { pieChart ->
                pieChart.clear()
            }

            //Update data
            this.view?.findViewById<PieChart>(R.id.pie_chart)?.data = PieData(dataSet)
            this.view?.findViewById<PieChart>(R.id.pie_chart)?.requestLayout()

            //Update legend adapter
            val legendAdapter =
                LegendAdapter(legendElements.sortedWith(PercentDescendingComparator()))
            // The legend is sorted by descending percent, while the chart's slices keep the order
            // of stats.entries; this fragment receives the legend's selections.
            legendAdapter.listener = this
            (this.view?.findViewById<RecyclerView>(R.id.recycler_legend))?.adapter = legendAdapter

            // Both views become visible only after the data and the adapter are in place.
            this.view?.findViewById<PieChart>(R.id.pie_chart)?.visibility = View.VISIBLE
            this.view?.findViewById<RecyclerView>(R.id.recycler_legend)?.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The chart is configured once here; its data arrives later through showStats.
        val view = inflater.inflate(R.layout.fragment_stats_pie, container, false)

        //Configure pieChart
        view.findViewById<PieChart>(R.id.pie_chart).description = null
        view.findViewById<PieChart>(R.id.pie_chart).setNoDataText(
            getString(R.string.no_data_for_current_filter))
        view.findViewById<PieChart>(R.id.pie_chart).legend.isEnabled = false
        // The hole and ring radii are percentages of the chart's radius, and both are drawn
        // transparent.
        view.findViewById<PieChart>(R.id.pie_chart).holeRadius = 25f
        view.findViewById<PieChart>(R.id.pie_chart).transparentCircleRadius = 30f
        view.findViewById<PieChart>(R.id.pie_chart).setTransparentCircleColor(Color.TRANSPARENT)
        view.findViewById<PieChart>(R.id.pie_chart).setHoleColor(Color.TRANSPARENT)
        view.findViewById<PieChart>(R.id.pie_chart).setOnChartValueSelectedListener(
            PieValueSelectedListener(this))

        return view
    }

    private class PercentDescendingComparator : Comparator<LegendElement> {

        override fun compare(o: LegendElement, o1: LegendElement): Int {
            // Negating both values reverses the natural order, so larger shares come first:
            // comparing 40 with 10 compares -40 with -10 and places 40 ahead.
            return (-o.percent).compareTo(-o1.percent)
        }
    }
}
