/*
 * Tests backup export and import end to end. fill() writes a known timetable through the DAOs, and
 * export() clicks the export button and returns the shared Uri along with the file written under
 * filesDir/saves. import() opens ImportActivity with a viewer intent on a file Uri. dump() reads
 * every row of the nine tables as sorted strings, so comparing two dumps shows that the data
 * round-tripped or stayed untouched, whatever the row order.
 */
package com.melrotor.timetable.screens.export_import

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import app.backup.writeEncrypted
import app.crypto.AesDecryptor
import app.cycle.Cycle
import app.cycle.CycleElement
import app.data.dao.Activity2
import app.data.join.Week
import app.data.join.WeekActivityJoin
import app.data.join.WeekCycleJoin
import app.premium.PremiumPromptDialog
import com.google.android.material.navigation.NavigationView
import com.melrotor.timetable.R
import com.melrotor.timetable.TimetableApplication
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.inBackground
import com.melrotor.timetable.resetProcessState
import com.melrotor.timetable.screens.MainActivity
import com.melrotor.timetable.screens.timetable.render.day_renderer.full.ActivityFullTimetableRender
import com.melrotor.timetable.startedApp
import com.melrotor.timetable.waitUntil
import org.json.JSONObject
import androidx.core.content.FileProvider
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.BufferedWriter
import java.io.File
import java.io.StringWriter
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ImportExportActivityTest {


    @After
    fun tearDown() = resetProcessState()

    /**
     * These are the tables that dump() compares and clear() empties. database_update is not among
     * them, and the round-trip test reads it separately.
     */
    private val tables = listOf("week", "Tag", "activity", "cycle", "cycle_activity", "week_activity_join",
            "week_cycle_join", "activity_tag_join", "cycle_activity_tag_join")

    /**
     * Advances the main looper through two seconds of simulated time, so that posted and delayed
     * main-thread work up to that point runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)

    /**
     * Each row becomes the toString of its column strings, and each table's rows are then sorted,
     * so the result does not depend on query order. A null column shows as null.
     */
    private fun dump(db: TimetableDatabase) = inBackground {
        tables.associateWith { table ->
            db.openHelper.readableDatabase.query("select * from `$table`").use { c ->
                generateSequence { if (c.moveToNext()) (0 until c.columnCount).map { c.getString(it) } else null }
                        .map { it.toString() }.sorted().toList()
            }
        }
    }

    /** Two weeks, two activities with tags, one cycle with two elements, one tagged. */
    private fun fill(db: TimetableDatabase) = inBackground {
        // single() requires exactly one week to be present already after startedApp(). The new
        // week B receives its id from insert.
        val a = db.weekDao().getAll().single()
        val b = Week(0, "B", 1, 4).apply { weekId = db.weekDao().insert(this) }
        // Days are Calendar constants joined by @. The id 0 is replaced by the one that insert
        // returns before the tags are saved.
        val maths = Activity2(0, "${Calendar.MONDAY}@${Calendar.THURSDAY}", "Maths", "B12", 3, 10, 15, 55,
                reminderEnabled = true, reminderOffset = 10, reminderAlarm = true, reminderRepeat = 2, enabled = true)
        maths.id = db.activityDao().insert(maths)
        maths.saveToDatabase(db, arrayListOf("Science", "Morning"))
        val art = Activity2(0, "${Calendar.FRIDAY}", "Art", "", 5, 14, 0, 90)
        art.id = db.activityDao().insert(art)
        art.saveToDatabase(db, arrayListOf("Arts"))
        db.weekActivityDao().insert(listOf(WeekActivityJoin(a.weekId, maths.id), WeekActivityJoin(b.weekId, art.id)))
        // The cycle is given the explicit id 7 because its elements and the week join refer to
        // that id.
        db.cycleDao().insert(listOf(Cycle(7, Date(1765756800000), "${Calendar.TUESDAY}@${Calendar.WEDNESDAY}", false)))
        val sport = CycleElement(cycleId = 7, indexInCycle = 0, label = "Sport", colorIndex = 2, startHour = 8, durationInMinutes = 90)
        sport.cycleActivityId = db.cycleActivityDao().insert(sport)
        // The break element is inserted without keeping its id and is never tagged, so only Sport
        // gets a tag link.
        db.cycleActivityDao().insert(CycleElement(cycleId = 7, indexInCycle = 1, label = "Free", isBreak = true, startHour = 8, durationInMinutes = 90))
        sport.saveToDatabase(db, arrayListOf("Arts"))
        db.joinCycleDao().insert(listOf(WeekCycleJoin(b.weekId, 7)))
    }

    private fun clear(db: TimetableDatabase) = inBackground {
        // Deletes rows only. The schema and database_update stay, so the import runs against empty
        // tables.
        tables.forEach { db.openHelper.writableDatabase.execSQL("delete from `$it`") }
    }

    private fun openImportExport(): ImportExportActivity {
        val render = Robolectric.buildActivity(ActivityFullTimetableRender::class.java).setup().get()
        render.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.nav_import_export, 0)
        return Robolectric.buildActivity(ImportExportActivity::class.java, shadowOf(render).nextStartedActivity).setup().get()
    }

    private fun import(uri: Uri) =
            Robolectric.buildActivity(ImportActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).setup().get()

    /** The purchase owned (a test's own call) and the timetable filled; returns the app, its database and their dump. */
    private fun paidAndFilled(): Triple<TimetableApplication, TimetableDatabase, Map<String, List<String>>> {
        val app = startedApp()
        app.premiumChecker.premiumOwned = true
        val db = TimetableDatabase.getInstance(app)
        fill(db)
        return Triple(app, db, dump(db))
    }

    private fun export(app: TimetableApplication): Pair<Uri, File> {
        val screen = openImportExport()
        screen.findViewById<View>(R.id.button_export).performClick()
        // The started activity carries the share intent in EXTRA_INTENT, and its EXTRA_STREAM is
        // the Uri returned here. single() requires exactly one saved file.
        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val share = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        return share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!! to File(app.filesDir, "saves").listFiles()!!.single()
    }

    @Test
    fun unpaidExportAndImportShowThePremiumPrompt() {
        val app = startedApp()
        val screen = openImportExport()
        screen.findViewById<View>(R.id.button_export).performClick()
        idle()
        assertTrue(screen.supportFragmentManager.fragments.any { it is PremiumPromptDialog })
        assertTrue(File(app.filesDir, "saves").list().isNullOrEmpty())

        val db = TimetableDatabase.getInstance(app)
        val before = dump(db)
        // The file holds only the line that an export writes at its even positions, with nothing
        // after it. The premium prompt must still come first, and the tables must not change.
        val file = File(app.cacheDir, "x.tta").apply { writeText("1359c4m1llaSaml0v\n") }
        val importing = import(Uri.fromFile(file))
        importing.findViewById<View>(R.id.button_replace_existing_timetable).performClick()
        idle()
        assertTrue(importing.supportFragmentManager.fragments.any { it is PremiumPromptDialog })
        assertEquals(before, dump(db))
    }

    @Test
    fun exportThenClearAndImportRestoresEveryRow() {
        val (app, db, before) = paidAndFilled()

        val (uri, file) = export(app)
        assertEquals("content://com.melrotor.timetable.fileprovider/saves/${Uri.encode(file.name)}", uri.toString())
        assertTrue(file.name.endsWith(".tta"))
        val lines = file.readLines()
        // Nine sections, each a fixed line followed by one encrypted JSON line, plus a closing
        // fixed line, give 19 lines. The fixed line sits at 0, 2, … 18 and the payloads at 1, 3, …
        // 17.
        assertEquals(19, lines.size)
        assertTrue((0 until 19 step 2).all { lines[it] == "1359c4m1llaSaml0v" })
        // Each payload must decrypt to a JSON object whose first key names its section. The weeks,
        // tags, activities and cycles come before the join sections that refer to them.
        assertEquals(listOf("weeks", "tags", "activities", "cycles", "cycle_activities", "activities_to_weeks",
                "cycles_to_weeks", "activities_to_tags", "cycles_elements_to_tags"),
                (1 until 19 step 2).map { JSONObject(AesDecryptor.decrypt(lines[it])!!).keys().next() })

        clear(db)
        assertNotEquals(before, dump(db))
        val importing = import(Uri.fromFile(file))
        importing.findViewById<View>(R.id.button_replace_existing_timetable).performClick()
        // A successful replace ends by starting MainActivity, so the test waits for that start.
        waitUntil { shadowOf(importing).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(importing).nextStartedActivity.component!!.className)
        assertEquals(before, dump(db))
        // The import must also stamp database_update with the current time, and 60 000 ms allows
        // for a slow run.
        val updated = inBackground { db.openHelper.readableDatabase.query("select last_update_timestamp from database_update").use { it.moveToFirst(); it.getLong(0) } }
        assertTrue(Math.abs(System.currentTimeMillis() - updated) < 60_000)
    }

    @Test
    fun aFileThatIsNotABackupIsRefusedAndChangesNothing() {
        val (app, db, before) = paidAndFilled()
        val file = File(app.cacheDir, "notes.tta").apply { writeText("shopping list\nmilk\n") }
        // No button is pressed: the file is refused as soon as it is opened, and dismissing the
        // error finishes ImportActivity.
        val importing = import(Uri.fromFile(file))
        idle()
        val error = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.sorry_an_error_occured), shadowOf(error).message.toString())
        error.dismiss()
        idle()
        assertTrue(importing.isFinishing)
        assertEquals(before, dump(db))
    }

    @Test
    fun aBackupWhoseRowsCannotAllBeStoredLeavesTheTimetableAsItWas() {
        val (app, db, before) = paidAndFilled()
        val file = export(app).second
        // The tags part loses its rows, so the activities' tag links point at no tag.
        val noTags = StringWriter().also { out -> BufferedWriter(out).apply { writeEncrypted("{\"tags\":[]}") }.flush() }
        // Index 3 is the tags payload, the second section. The replacement is the second line that
        // writeEncrypted produced, taken as its payload, so the file keeps its pairs of lines.
        file.writeText(file.readLines().toMutableList().apply { set(3, noTags.toString().lines()[1]) }.joinToString("\n"))

        val importing = import(Uri.fromFile(file))
        importing.findViewById<View>(R.id.button_replace_existing_timetable).performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals(app.getString(R.string.sorry_an_error_occured), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // Matching the earlier dump shows that no rows written before the failure were kept.
        assertEquals(before, dump(db))
    }
}
