/*
 * Builds a drag shadow that draws nothing, so only its size and touch point matter.
 */
package app.util

import android.graphics.Canvas
import android.graphics.Point
import android.view.View

class CenteredDragShadowBuilder(view: View) : View.DragShadowBuilder(view) {
    override fun onProvideShadowMetrics(size: Point, touch: Point) {
        // Half the view's size, e.g. 200x100 for a 400x200 view, with the touch point at the
        // shadow's top-left corner.
        size.set(view.width / 2, view.height / 2)
        touch.set(0, 0)
    }

    override fun onDrawShadow(canvas: Canvas) {}
}
