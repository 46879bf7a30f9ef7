/*
 * Passes the toolbar's delete callback on to every listener registered on the edit activity view.
 */
package app.ui.editactivity

import app.ui.base.ToolbarView

/**
 * Reports toolbar delete clicks to the owner's listeners as onDeleteClicked.
 */
class DeleteClickForwarder(private val owner : EditActivityView) : ToolbarView.DeleteListener {

    override fun onDeleteClick() {
        owner.listeners.forEach { it.onDeleteClicked() }
    }

}
