/*
 * Runnable that marks an activity as just added, then refreshes adapter position 1.
 */
package app.cycle.activity.list

class DelayedRefreshTask internal constructor(private val holder: AddOrEditCycleViewHolder) :Runnable{
    override fun run() {
        holder.adapter?.activityAdded = true
        holder.adapter?.refreshPosition(1)
    }
}
