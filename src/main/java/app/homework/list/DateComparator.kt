/*
 * Orders dates chronologically, earliest first, by their natural Date ordering.
 */
package app.homework.list

import java.util.Date

class DateComparator<T : Date> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int = compareValues(o1, o2)
}
