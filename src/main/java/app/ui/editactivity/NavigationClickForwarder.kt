/*
 * Relays toolbar up navigation to every listener of the owning view as onBackClicked.
 */
package app.ui.editactivity

import app.ui.base.ToolbarView

class NavigationClickForwarder(private val owner: EditActivityView) : ToolbarView.NavigateUpListener {

    override fun onNavigateUp() {
        owner.listeners.forEach { it.onBackClicked() }
    }

}
