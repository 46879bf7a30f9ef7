/*
 * Binds each legend element to a row showing its label and percent, its duration as hours and
 * minutes, and a color swatch tinted with the element's color. The adapter's date decides which
 * details string resource is used. Rows are inflated once per view holder, and each view is looked
 * up again on every bind.
 */
package app.stats.chart

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.DateFormatter
import app.stats.legend.LegendElement
import com.melrotor.timetable.R
import java.util.Date
import java.util.Locale

/**
 * Shows one row per legend element. When date is null, the details line omits the day; otherwise
 * the day is appended, formatted with DateFormatter.dateFormatWeekday.
 */
class LegendAdapter(val elements: List<LegendElement>, val date: Date? = null) :
    RecyclerView.Adapter<LegendAdapter.LegendViewHolder>() {

    /**
     * One row per element, so an empty list shows no rows.
     */
    override fun getItemCount(): Int = elements.size

    inner class LegendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: LegendViewHolder, position: Int) {
        val context = holder.itemView.context
        /**
         * The whole bind is skipped when the item view has no context, which leaves the row's
         * previous content in place.
         */
        if (context !== null) {
            val element = elements[position]
            val textViewLabel =
                holder.itemView.findViewById<TextView>(R.id.text_view_label)
            textViewLabel.text = context.getString(
                R.string.stats_legend_element_title,
                element.label, element.percent
            )

            if (date == null) {
                val textViewDetails =
                    holder.itemView.findViewById<TextView>(R.id.text_view_details)
                // split the minute count into whole hours and remaining minutes
                var hours = 0L
                var minutes = element.minutes
                // Repeated subtraction yields whole hours and leftover minutes, so 135 becomes
                // hours 2 and minutes 15 and displays as "2:15". A negative count never enters the
                // loop and is shown unchanged with 0 hours.
                while (minutes >= 60) {
                    minutes -= 60
                    hours++
                }
                textViewDetails.text = context.getString(
                    R.string.stats_legend_element_details,
                    "%d:%02d".format(Locale.getDefault(), hours, minutes)
                )
            } else {
                val textViewDetails =
                    holder.itemView.findViewById<TextView>(R.id.text_view_details)
                // split the minute count into whole hours and remaining minutes
                var hours = 0L
                var minutes = element.minutes
                while (minutes >= 60) {
                    minutes -= 60
                    hours++
                }
                // Uses the same h:mm text as the dateless branch, with the weekday-formatted date
                // added as a second format argument.
                textViewDetails.text = context.getString(
                    R.string.stats_legend_element_details_with_day,
                    "%d:%02d".format(Locale.getDefault(), hours, minutes),
                    DateFormatter.dateFormatWeekday!!.format(date)
                )
            }
            val imageViewColor = holder.itemView.findViewById<ImageView>(R.id.image_view_for_color)
            val layoutParams = (holder.itemView.findViewById<ImageView>(R.id.image_view_for_color).layoutParams as ViewGroup.MarginLayoutParams)
            // The start margin is forced to 0 on every bind, which overrides any start margin the
            // layout declares for the swatch.
            layoutParams.marginStart = 0
            imageViewColor.layoutParams = layoutParams
            // Tints the swatch's current drawable with the element's color.
            holder.itemView.findViewById<ImageView>(R.id.image_view_for_color).drawable.setTint(element.color)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LegendViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_legend_element, parent, false)
        return LegendViewHolder(view)
    }
}
