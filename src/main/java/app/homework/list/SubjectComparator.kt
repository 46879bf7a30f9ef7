/*
 * Orders homework by subject without regard to case, lowercasing both with the default locale, so
 * "math" and "Math" compare equal.
 */
package app.homework.list

import app.data.preference.Homework
import java.util.Locale

class SubjectComparator<T : Homework> : Comparator<T> {
    override fun compare(h1: T, h2: T): Int {
        val s1 = h1.subject.lowercase(Locale.getDefault())
        val s2 = h2.subject.lowercase(Locale.getDefault())
        return compareValues(s1, s2)
    }
}
