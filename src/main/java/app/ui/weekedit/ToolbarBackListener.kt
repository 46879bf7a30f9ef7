/*
 * Turns the toolbar's up-navigation into an onBackClicked call on each listener of the given
 * WeekEditView.
 */
package app.ui.weekedit

import app.ui.base.ToolbarView

class ToolbarBackListener(
    private val view: WeekEditView
) : ToolbarView.NavigateUpListener {
    override fun onNavigateUp() {
        for (listener in view.listeners) {
            listener.onBackClicked()
        }
    }
}
