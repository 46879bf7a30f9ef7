/*
 * Turns the toolbar's settings tap into onSettingsClicked for every listener of the list view.
 */
package app.homework.list

import app.ui.base.ToolbarView

class ToolbarSettingsListener(val view: HomeworkListViewImpl) : ToolbarView.SettingsListener {

    override fun onSettingsClick() {
        for (listener in view.listeners) listener.onSettingsClicked()
    }

}
