/*
 * Builds element and toolbar views from the single LayoutInflater it is given, so that callers
 * pass only the parent and the per-view settings.
 */
package app.view.factory

import android.view.LayoutInflater
import android.view.ViewGroup
import app.board.drag.ElementViewMvc
import app.element.TimetableElement
import app.ui.base.ToolbarView

/**
 * A ViewHolder factory that creates the app's ViewHolders from a single inflater
 */
class ViewHolderFactory(
        val layoutInflater: LayoutInflater
) {
    /**
     * Hands every argument to ElementViewMvc in the same order, with the shared inflater put
     * first.
     */
    fun createElementHolder(
            parent: ViewGroup?,
            recycleIdentifier: String,
            hideUnhighlightedElements: Boolean,
            timetableElement: TimetableElement,
            hourHeight: Int,
            shouldHideElement: Boolean
    ): ElementViewMvc =
            ElementViewMvc(
                    layoutInflater,
                    parent,
                    recycleIdentifier,
                    hideUnhighlightedElements,
                    timetableElement,
                    hourHeight,
                    shouldHideElement
            )

    /**
     * The toolbar comes back with no listeners set and its back button at the layout's own
     * visibility.
     */
    fun createToolbarHolder(
            parent: ViewGroup?
    ) = ToolbarView(layoutInflater, parent)
}
