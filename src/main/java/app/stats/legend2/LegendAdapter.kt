/*
 * Binds legend elements to rows that show the label with its percent, an h:mm duration and a
 * colour swatch. Row clicks only report a position to listener. The caller marks a row through
 * setSelectedPosition, which toggles the selection and rebinds the affected rows. The selected
 * row's swatch is indented.
 */
package app.stats.legend2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.stats.legend.LegendElement
import app.util.setDebouncedClickListener
import com.melrotor.timetable.R
import java.util.Locale

class LegendAdapter(private val elements: List<LegendElement>)
  : RecyclerView.Adapter<LegendAdapter.LegendViewHolder>() {

  /**
   * A value of -1 means no row is selected, the same value as the RecyclerView.NO_POSITION checks
   * in setSelectedPosition.
   */
  private var selectedPosition: Int = -1

  interface OnItemSelectedListener {
    fun onItemSelected(position: Int)
  }

  /**
   * When null, row clicks have no effect.
   */
  var listener: OnItemSelectedListener? = null

  inner class LegendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LegendViewHolder {
    val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.view_legend_element, parent, false)
    return LegendViewHolder(view)
  }

  override fun onBindViewHolder(holder: LegendViewHolder, position: Int) {
    val context = holder.itemView.context ?: return
    // The position is captured at bind time; clicking the already-selected row reports -1 so the
    // caller can clear the selection.
    holder.itemView.setDebouncedClickListener { _ ->
      if (position == selectedPosition) {
        /* Click on selected item */
        listener?.onItemSelected(-1)
      } else {
        listener?.onItemSelected(position)
      }
    }
    val element = elements[position]
    holder.itemView.findViewById<TextView>(R.id.text_view_label).text =
        context.getString(R.string.stats_legend_element_title,
            element.label,
            element.percent)
    val holderHoursMinutesLabel = holder.itemView.findViewById<TextView>(R.id.text_view_details)
    // Splits minutes into hours and a remainder, e.g. 135 loops twice and gives 2:15; values under
    // 60 give 0:mm.
    var hours = 0L
    var minutes = element.minutes
    while (minutes >= 60) {
      minutes -= 60
      hours++
    }
    val hoursMinutesLabel =
        String.format(Locale.getDefault(), "%d:%02d", hours, minutes)
    holderHoursMinutesLabel.text =
        context.getString(R.string.stats_legend_element_details, hoursMinutesLabel)
    val imageView = holder.itemView.findViewById<ImageView>(R.id.image_view_for_color)
    // The cast requires the swatch's parent to give it margin-capable layout params.
    val layoutParams = imageView.layoutParams as ViewGroup.MarginLayoutParams
    if (position == selectedPosition) {
      /* Selected */
      layoutParams.marginStart = context.resources.getDimensionPixelSize(
          R.dimen.small_margin
      )
    } else {
      /* Not selected */
      layoutParams.marginStart = 0
    }
    // Setting the params again makes the view lay itself out with the changed margin.
    imageView.layoutParams = layoutParams
    // The tint is applied on every bind, so a recycled row always shows its current element's
    // colour.
    imageView.drawable.setTint(element.color)
  }

  override fun getItemCount() = elements.size

  fun setSelectedPosition(position: Int?) {
    // A null position is ignored and leaves the selection unchanged.
    if (position != null) {
      val previousPosition = selectedPosition
      // Passing the selected row again toggles it off; e.g. with 2 selected, passing 2 gives -1
      // and refreshes only row 2, while passing 4 refreshes rows 2 and 4.
      selectedPosition = if (position == previousPosition) -1 else position
      if (previousPosition != RecyclerView.NO_POSITION) {
        notifyItemChanged(previousPosition)
      }
      if (selectedPosition != RecyclerView.NO_POSITION) {
        notifyItemChanged(selectedPosition)
      }
    }
  }
}
