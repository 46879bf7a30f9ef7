/*
 * Turns the toolbar's up-navigation into onBackPressed for every listener of the list view.
 */
package app.homework.list

import app.ui.base.ToolbarView

class ToolbarListener(val view: HomeworkListViewImpl) : ToolbarView.NavigateUpListener {

    override fun onNavigateUp() {
        for (listener in view.listeners) listener.onBackPressed()
    }
}
