/*
 * Linear formula; e.g. start 10, factor 2, end 5 and value 3 give 14.
 */
package app.common.math.util

object Interpolator {
    /**
     * Goes from start as value reaches end, growing by factor per unit value falls short of end.
     */
    fun interpolate(start: Float, value: Float, factor: Float, end: Float) = start + (end - value) * factor
}
