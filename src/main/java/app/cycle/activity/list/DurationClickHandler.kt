/*
 * Row click callback typed as (View) -> Unit; it ignores the clicked view and asks the adapter's
 * controller to pick a duration.
 */
package app.cycle.activity.list

import android.view.View

class DurationClickHandler internal constructor(private val holder: CycleActivityAdapter.ViewHolderActivity) : (View) -> Unit {
    override fun invoke(p1: View) {
        // Reads the holder's current position when clicked, not its position when bound.
        holder.adapter.controller.pickDuration(holder.adapterPosition, holder.activity)
    }
}
