/*
 * Scroll listener that ignores every event and is used to detach scroll callbacks.
 */
package app.board.drag

import androidx.core.widget.NestedScrollView

object NoOpScrollListener : NestedScrollView.OnScrollChangeListener{

    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {

    }

}
