/*
 * Shows the colors held in IntegerListHolder as clickable swatches and reports the position of a
 * tapped swatch to the given listener. Both the item count and each color are read from the shared
 * list on every call, so the grid reflects that list as it stands whenever the adapter rebinds.
 */
package app.view.colorpicker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.setDebouncedClickListener
import app.util.IntegerListHolder
import com.melrotor.timetable.R

class ColorAdapter(
        private val listener: OnColorSelectedListener,
        private val withTransparency: Boolean
) : RecyclerView.Adapter<ColorAdapter.ColorViewHolder>() {
    override fun getItemCount(): Int {
        // A null list gives an empty grid.
        return IntegerListHolder.integerList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        // a position of -1 gets no color
        val color = if (withTransparency) {
            // Example: 0xFFFF0000 and 0x77FFFFFF gives 0x77FF0000, so the swatch keeps its RGB
            // bits while its top alpha byte is capped at 0x77.
            if (position != -1) IntegerListHolder.integerList!![position] and 0x77FFFFFF else 0
        } else {
            if (position != -1) IntegerListHolder.integerList!![position] else 0
        }
        // Stored so that the click listener set up in the holder's init reports the position this
        // holder was last bound to.
        holder.colorIndex = position

        val preview = holder.itemView.findViewById<View>(R.id.view_for_color)
        preview.setBackgroundColor(color)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val layout = LayoutInflater.from(parent.context)
            .inflate(R.layout.button_color, parent, false)

        return ColorViewHolder(layout)
    }

    inner class ColorViewHolder(
            itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<View>(R.id.view_for_color).setDebouncedClickListener {
                listener.onColorSelected(colorIndex)
            }
        }

        var colorIndex: Int = 0
    }

    interface OnColorSelectedListener {
        fun onColorSelected(colorIndex: Int)
    }
}
