/*
 * Checks the Room data layer against a started app. It covers the tables and default week left by
 * start-up, and how a week gathers its plain activities and its cycles' elements into per-day
 * lists. It also checks the order getRotatedWeeks gives weeks with rotation on and off. Every
 * query runs through inBackground.
 */
package app.data

import androidx.preference.PreferenceManager
import app.cycle.Cycle
import app.cycle.CycleElement
import app.data.dao.Activity2
import app.data.join.WeekActivityJoin
import app.data.join.WeekCycleJoin
import app.data.join.Week
import app.data.join.getRotatedWeeks
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.inBackground
import com.melrotor.timetable.resetProcessState
import com.melrotor.timetable.startedApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {

    @After
    fun tearDown() = resetProcessState()

    @Test
    fun startupOpensTheSchemaAndLeavesADefaultWeek() {
        val app = startedApp()
        val db = TimetableDatabase.getInstance(app)
        val tables = inBackground { tables(db) }
        // containsAll is used rather than equality, because SQLite and Room add tables of their
        // own such as android_metadata and room_master_table.
        assertTrue(tables.containsAll(listOf("activity", "cycle", "cycle_activity", "week", "week_activity_join",
                "week_cycle_join", "homework", "database_update")))
        assertEquals(listOf("A"), inBackground { db.weekDao().getAll() }.map { it.label })
    }

    private fun tables(db: TimetableDatabase) =
            db.openHelper.readableDatabase.query("select name from sqlite_master where type = 'table'").use {
                // generateSequence stops at the first null, which moveToNext returning false
                // produces, and use closes the cursor afterwards.
                generateSequence { if (it.moveToNext()) it.getString(0) else null }.toSet()
            }

    @Test
    fun activitiesAndCyclesOfAWeekAreReadBackByDay() {
        val app = startedApp()
        val db = TimetableDatabase.getInstance(app)
        val week = inBackground { db.weekDao().getAll().single() }
        // The day string works out to "2@4", since Calendar.MONDAY is 2 and WEDNESDAY is 4.
        val activity = Activity2(0, "${Calendar.MONDAY}@${Calendar.WEDNESDAY}", "Maths", "B12", 3, 10, 0, 60)
        val start = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 14, 0, 0, 0) } // a Monday
        week.firstDayOfWeek = start
        inBackground {
            // insert returns the new row id; it is stored back so the join row below points at the
            // real activity.
            activity.id = db.activityDao().insert(activity)
            db.weekActivityDao().insert(listOf(WeekActivityJoin(week.weekId, activity.id)))
            db.cycleDao().insert(listOf(Cycle(7, start.time, "${Calendar.MONDAY}@${Calendar.TUESDAY}", false)))
            db.cycleActivityDao().insert(listOf(
                    CycleElement(cycleId = 7, indexInCycle = 0, label = "Sport", startHour = 8, durationInMinutes = 90),
                    CycleElement(cycleId = 7, indexInCycle = 1, label = "Art", startHour = 8, durationInMinutes = 90)))
            // Cycle 7 starts on the start Monday and covers Monday and Tuesday, so its element at
            // index 0, Sport, falls on Monday and index 1, Art, on Tuesday.
            db.joinCycleDao().insert(listOf(WeekCycleJoin(week.weekId, 7)))
            // A cycle whose elements were all removed adds nothing.
            db.cycleDao().insert(listOf(Cycle(8, start.time, "${Calendar.MONDAY}", false)))
            db.joinCycleDao().insert(listOf(WeekCycleJoin(week.weekId, 8)))
            // loadActivities also reads the database, so it runs inside the same background block.
            week.loadActivities(app)
        }
        assertEquals(listOf("Sport", "Maths"), week.activitiesByDay[Calendar.MONDAY].map { it.label })
        assertEquals(listOf("Art"), week.activitiesByDay[Calendar.TUESDAY].map { it.label })
        assertEquals(listOf("Maths"), week.activitiesByDay[Calendar.WEDNESDAY].map { it.label })
        assertEquals("B12", (week.activitiesByDay[Calendar.WEDNESDAY][0] as Activity2).room)
    }

    @Test
    fun rotatedWeeksStartAtTheCurrentWeekOfTheRotation() {
        val app = startedApp()
        val db = TimetableDatabase.getInstance(app)
        inBackground {
            db.weekDao().insert(Week(0, "B", 1, 2))
            db.weekDao().insert(Week(0, "C", 2, 3))
        }
        val preferences = PreferenceManager.getDefaultSharedPreferences(app)
        val twoWeeksAgo = Calendar.getInstance().apply { add(Calendar.WEEK_OF_YEAR, -2) }
        preferences.edit().putLong("timestamp_app_first_launch", twoWeeksAgo.timeInMillis).commit()
        // With weeks A, B and C and a first launch two weeks ago, the rotation is at index 2 mod 3
        // = 2. The list therefore starts at C and wraps round to A and B.
        assertEquals(listOf("C", "A", "B"), inBackground { getRotatedWeeks(app) }.map { it.label })

        preferences.edit().putBoolean("is_automatic_week_rotation_enabled", false).commit()
        // With automatic rotation off, the weeks come back in their stored order.
        assertEquals(listOf("A", "B", "C"), inBackground { getRotatedWeeks(app) }.map { it.label })
    }
}
