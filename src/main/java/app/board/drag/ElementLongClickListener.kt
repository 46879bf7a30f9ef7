/*
 * Long press selects the element for every listener, then starts a system drag of the pressed view
 * without clip data.
 */
package app.board.drag

import android.os.Build
import android.view.View
import app.util.CenteredDragShadowBuilder

internal class ElementLongClickListener(private val mvc: ElementViewMvc) :
    View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        mvc.listeners.forEach {
            it.bindSelectedElement(mvc)
        }
        val dragShadow = CenteredDragShadowBuilder(view)
        // startDragAndDrop needs API 24; older systems use startDrag.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.startDragAndDrop(null, dragShadow, null, 0)
        } else {
            view.startDrag(null, dragShadow, null, 0)
        }
    }
}
