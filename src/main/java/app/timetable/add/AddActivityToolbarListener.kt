/*
 * Reports the toolbar's navigate-up press as onAdded to each listener of the owning
 * AddActivityScreen.
 */
package app.timetable.add

import app.ui.base.ToolbarView

class AddActivityToolbarListener(private val owner: AddActivityScreen) : ToolbarView.NavigateUpListener {

    override fun onNavigateUp() {
        owner.listeners.forEach { it.onAdded() }
    }
}
