/*
 * Shows the controller's weeks as RecyclerView rows with a label, a color tint and edit, drag and
 * delete icons, and passes moves, swipes and clicks to the controller. The list is read through
 * getWeeks on every count and bind, so the controller owns it and the adapter keeps no copy. The
 * ItemTouchHelper is attached when the adapter joins a RecyclerView and released when it leaves.
 */
package app.week.list

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.data.join.Week
import app.util.setDebouncedClickListener
import app.util.IntegerListHolder
import app.util.ItemTouchAdapter
import app.util.ItemTouchCallback
import com.melrotor.timetable.R

class WeekListAdapter(
    var controller: Controller,
) : RecyclerView.Adapter<WeekListAdapter.WeekViewHolder>(), ItemTouchAdapter {

    /**
     * Holds the week last bound to this row so that click handlers can reach it later.
     */
    class WeekViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var week: Week
    }

    /**
     * Created once per adapter from a callback built on it, attached and released together with
     * the RecyclerView, and used by the handle's touch listener to start drags.
     */
    val itemTouchHelper = ItemTouchHelper(ItemTouchCallback(this))

    interface Controller {
        fun getWeeks(): ArrayList<Week>
        fun moveWeek(from: Int, to: Int)
        fun deleteWeek(position: Int)
        fun editWeek(week: Week)
    }

    /**
     * Both positions are read before the controller reorders its list, and then the row is moved
     * in the view to match.
     */
    override fun onItemMove(viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val adapterPositionFrom = viewHolder.adapterPosition
        val adapterPositionTarget = target.adapterPosition
        controller.moveWeek(adapterPositionFrom, adapterPositionTarget)
        notifyItemMoved(adapterPositionFrom, adapterPositionTarget)
        return true
    }

    /**
     * Only the controller is told here, so the swiped row is redrawn only once the controller
     * refreshes the adapter.
     */
    override fun onItemSwiped(position: Int) {
        controller.deleteWeek(position)
    }

    override fun getItemCount() = controller.getWeeks().size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(
        holder: WeekViewHolder,
        position: Int,
    ) {
        val week = controller.getWeeks()[position]
        holder.week = week
        val textView = holder.itemView.findViewById<TextView>(R.id.text_view)
        textView.text = holder.week.label
        // A color index of -1 means the week has no color; otherwise the color is made half transparent
        val color = if (holder.week.colorIndex == -1) {
            Color.TRANSPARENT
        } else {
            // The mask keeps red, green and blue and cuts the alpha byte, so 0xFF112233 becomes
            // 0x77112233.
            IntegerListHolder.integerList!![holder.week.colorIndex] and (0x77ffffff)
        }
        // MULTIPLY combines the tint with the background's own pixels instead of replacing them.
        holder.itemView.findViewById<ConstraintLayout>(
            R.id.container_for_background
        ).background.setTintMode(
            PorterDuff.Mode.MULTIPLY
        )
        holder.itemView.findViewById<ConstraintLayout>(R.id.container_for_background)
            .background.setTint(color)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): WeekViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val itemView = layoutInflater.inflate(R.layout.layout_week_list_item, parent, false)
        val weekViewHolder = WeekViewHolder(itemView)
        val textColor = itemView.findViewById<TextView>(R.id.text_view).currentTextColor
        val imageViewEdit = itemView.findViewById<ImageView>(R.id.image_view_edit)
        // The icons are tinted with the label's current text color so that they match it.
        imageViewEdit.drawable.setTint(textColor)
        val imageViewHandle = itemView.findViewById<ImageView>(R.id.image_view_handle)
        imageViewHandle.drawable.setTint(textColor)
        val imageViewClear = itemView.findViewById<ImageView>(R.id.image_view_clear)
        imageViewClear.drawable.setTint(textColor)
        // The handlers read the holder at click time, so they act on whichever week the recycled
        // row is bound to at that moment.
        imageViewEdit.setDebouncedClickListener {
            controller.editWeek(weekViewHolder.week)
        }
        imageViewHandle.setOnTouchListener(StartDragOnTouchListener(this, weekViewHolder))
        imageViewClear.setDebouncedClickListener {
            controller.deleteWeek(weekViewHolder.adapterPosition)
        }
        return weekViewHolder
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        itemTouchHelper.attachToRecyclerView(null)
    }

}
