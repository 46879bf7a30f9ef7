/*
 * The contract a touch callback uses to forward drag moves and finished swipes to a list adapter.
 */
package app.util

import androidx.recyclerview.widget.RecyclerView

interface ItemTouchAdapter {
    fun onItemMove(viewHolderFrom: RecyclerView.ViewHolder, viewHolderTo: RecyclerView.ViewHolder) : Boolean

    fun onItemSwiped(adapterPosition: Int)
}
