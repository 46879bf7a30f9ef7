/*
 * Passes a toolbar up-navigation press to every registered WeekListView listener as a back click.
 */
package app.week.list

import app.ui.base.ToolbarView

class ToolbarBackListener(private val weekListView: WeekListView) : ToolbarView.NavigateUpListener {
    override fun onNavigateUp() {
        for (listener in weekListView.listeners) {
            listener.onBackClick()
        }
    }
}
