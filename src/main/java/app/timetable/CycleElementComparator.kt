/*
 * Orders elements by ascending CycleElement index; any other element type throws
 * ClassCastException.
 */
package app.timetable

/**
 * Comparator ordering CycleElements by their index.
 */
class CycleElementComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as CycleElement).index, (b as CycleElement).index)
    }
}
