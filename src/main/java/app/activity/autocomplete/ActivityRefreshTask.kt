/*
 * Runs on the view's queue and tells the owner's view to rebuild its adapter.
 */
package app.activity.autocomplete

class ActivityRefreshTask(private val owner: ActivityListUpdater) : Runnable {

    override fun run() {
        owner.view.apply {
            updateAdapter()
        }
    }

}
