/*
 * Passes ItemTouchHelper events to an ItemTouchAdapter, with vertical dragging after a long press
 * and swiping toward either side.
 */
package app.util

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class ItemTouchCallback(private val adapter:ItemTouchAdapter) : ItemTouchHelper.SimpleCallback(ItemTouchHelper.DOWN or ItemTouchHelper.UP, ItemTouchHelper.START or ItemTouchHelper.END) {

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // The adapter's result tells RecyclerView whether the row counts as moved to the target
        // position.
        return adapter.onItemMove(viewHolder, target)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
        // The swipe direction is ignored, so only the row's adapter position reaches the adapter.
        adapter.onItemSwiped(viewHolder.adapterPosition)
    }

    override fun isLongPressDragEnabled()  = true

    override fun isItemViewSwipeEnabled() = true
}
