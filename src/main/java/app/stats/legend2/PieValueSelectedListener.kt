/*
 * Mirrors chart selections in the pie fragment's legend. A tapped slice selects the legend row at
 * the slice's x index and scrolls to it, and clearing the chart selection clears the legend's
 * selection.
 */
package app.stats.legend2

import androidx.recyclerview.widget.RecyclerView
import com.melrotor.timetable.R
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

class PieValueSelectedListener(private val fragment: PieStatsFragment) : OnChartValueSelectedListener{

    override fun onValueSelected(e: Entry?, h: Highlight?) {
        // A null highlight maps to -1, which means no selection and no scrolling.
        val position: Int = h?.x?.toInt() ?: -1
        (fragment.requireView().findViewById<RecyclerView>(R.id.recycler_legend).adapter as? LegendAdapter)?.setSelectedPosition(position)
        if(position != -1) {
            fragment.requireView().findViewById<RecyclerView>(R.id.recycler_legend).smoothScrollToPosition(position)
        }
    }

    override fun onNothingSelected() {
        (fragment.requireView().findViewById<RecyclerView>(R.id.recycler_legend).adapter as? LegendAdapter)?.setSelectedPosition(-1)
    }
}
