/*
 * Checks which element of a three-element weekday cycle each calendar day gets, before and after
 * the cycle's start.
 */
package app.cycle

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CycleTest {

    private fun day(dayOfMonth: Int) = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, dayOfMonth, 10, 0) }

    @Test
    fun eachDayGetsTheElementCountedOverTheCycleDaysFromItsStart() {
        // Monday to Friday, starting Monday 14 December 2026.
        val cycle = Cycle(1, day(14).time, "2@3@4@5@6", false)
        cycle.activities = arrayListOf("A", "B", "C").mapTo(ArrayList()) { CycleElement(cycleId = 1, label = it) }
        // Worked: the 14th is index 0 (A). The 21st is five cycle days on, and 5 mod 3 = 2 (C).
        // The 11th is index -1, which wraps to 2 (C). The 7th is index -5, which wraps to 1 (B).
        val labels = listOf(14, 15, 17, 19, 21, 11, 10, 7).map { cycle.getActivityForCalendar(day(it))?.label }
        // Mon A, Tue B, Thu A, Sat none, next Mon C (five cycle days on), the Friday and Thursday before C and B,
        // the Monday a week before: ten cycle days back.
        assertEquals(listOf("A", "B", "A", null, "C", "C", "B", "B"), labels)
    }
}
