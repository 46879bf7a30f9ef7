/*
 * Checks the printable-timetable configuration screen from start to finish. Seeded weeks and
 * activities go in through the database, and the screen is reached from the full timetable's
 * navigation menu. Choices are made in the real dialogs, then the generation screen's output files
 * and share intent are inspected. openConfiguration and generate pass state between steps as
 * returned activities and intents, while tap and setTime idle the main looper after each click so
 * that dialogs and view-model updates appear before the next step. Native graphics mode makes the
 * rendered pages real bitmaps whose PNG size and view positions can be measured.
 */
package com.melrotor.timetable.screens.printable.configuration

import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.data.dao.Activity2
import app.data.join.Week
import app.data.join.WeekActivityJoin
import app.premium.PremiumPromptDialog
import app.util.DateFormatter
import com.google.android.material.navigation.NavigationView
import com.melrotor.timetable.R
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.inBackground
import com.melrotor.timetable.resetProcessState
import com.melrotor.timetable.screens.printable.generation.GeneratePrintableActivity
import com.melrotor.timetable.screens.timetable.render.day_renderer.full.ActivityFullTimetableRender
import com.melrotor.timetable.startedApp
import com.melrotor.timetable.waitUntil
import androidx.core.content.FileProvider
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ActivityPrintableConfigurationTest {


    @After
    fun tearDown() = resetProcessState()

    /**
     * Runs main-looper tasks due within the next two seconds of virtual time, so delayed posts run
     * as well as those already due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)

    /** Week A: Maths Mon 9-10, Art Tue 10-11, Robotics Fri 15-16, Sport Sat 9-10; week B: Maths Wed 9-10. */
    private fun openConfiguration(): ActivityPrintableConfiguration {
        val app = startedApp()
        val db = TimetableDatabase.getInstance(app)
        inBackground {
            // single() fails unless startedApp left exactly one week, and that week becomes week
            // A.
            val a = db.weekDao().getAll().single()
            val b = Week(0, "B", 1, 2).apply { weekId = db.weekDao().insert(this) }
            fun add(week: Week, day: Int, label: String, start: Int) {
                // Each activity holds one day, written as its Calendar constant in text, and its
                // start hour. The id returned by insert is written back so the join row can link
                // it to the week.
                val activity = Activity2(0, "$day", label, "", 1, start, 0, 60)
                activity.id = db.activityDao().insert(activity)
                db.weekActivityDao().insert(listOf(WeekActivityJoin(week.weekId, activity.id)))
            }
            add(a, Calendar.MONDAY, "Maths", 9)
            add(a, Calendar.TUESDAY, "Art", 10)
            add(a, Calendar.FRIDAY, "Robotics", 15)
            add(a, Calendar.SATURDAY, "Sport", 9)
            add(b, Calendar.WEDNESDAY, "Maths", 9)
        }
        // The configuration screen is reached as a user would reach it: the generate-printable
        // menu item on the full timetable starts it, and the captured intent builds it.
        val render = Robolectric.buildActivity(ActivityFullTimetableRender::class.java).setup().get()
        render.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.nav_generate_printable, 0)
        val configuration = Robolectric.buildActivity(ActivityPrintableConfiguration::class.java,
                shadowOf(render).nextStartedActivity).setup().get()
        // Returns only once the view model reports its data loaded, so the pickers are never read
        // before they are filled.
        waitUntil { configuration.viewModel.isLoaded }
        return configuration
    }

    private fun tap(activity: ActivityPrintableConfiguration, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    private fun setTime(activity: ActivityPrintableConfiguration, button: Int, hour: Int, minute: Int) {
        tap(activity, button)
        // The tap is expected to have opened a TimePickerDialog. updateTime followed by the
        // positive button stores the time as a user's choice would.
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun anEndBeforeTheStartOrWithinAnHourIsRefused() {
        val configuration = openConfiguration()
        // Premium is owned here, so the time check decides what generate does, not the premium
        // prompt.
        configuration.application.let { (it as com.melrotor.timetable.TimetableApplication).premiumChecker.premiumOwned = true }
        val message = configuration.getString(R.string.error_end_hour_should_be_at_least_one_hour_after_start_hour)
        setTime(configuration, R.id.button_end_hour, 7, 0)
        tap(configuration, R.id.button_generate)
        assertEquals(message, ShadowToast.getTextOfLatestToast())
        setTime(configuration, R.id.button_end_hour, 8, 59)
        // Clearing the first toast keeps the next assertion from passing on the earlier message.
        ShadowToast.reset()
        tap(configuration, R.id.button_generate)
        assertEquals(message, ShadowToast.getTextOfLatestToast())
        // Neither refused attempt may start the generation screen.
        assertNull(shadowOf(configuration).nextStartedActivity)
    }

    @Test
    fun unpaidGenerateShowsThePremiumPromptAndGeneratesNothing() {
        val configuration = openConfiguration()
        tap(configuration, R.id.button_generate)
        assertTrue(configuration.supportFragmentManager.fragments.any { it is PremiumPromptDialog })
        assertNull(shadowOf(configuration).nextStartedActivity)
        // isNullOrEmpty also accepts a missing images directory, for which list() returns null.
        assertTrue(File(configuration.filesDir, "images").list().isNullOrEmpty())
    }

    /**
     * Looks up a dialog fragment by tag and casts its dialog to the framework AlertDialog; the
     * cast throws if no fragment has that tag.
     */
    private fun dialog(activity: ActivityPrintableConfiguration, tag: String) =
            (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog

    private fun generate(configuration: ActivityPrintableConfiguration): Pair<GeneratePrintableActivity, Intent> {
        (configuration.application as com.melrotor.timetable.TimetableApplication).premiumChecker.premiumOwned = true
        tap(configuration, R.id.button_generate)
        val generation = Robolectric.buildActivity(GeneratePrintableActivity::class.java,
                shadowOf(configuration).nextStartedActivity).setup().get()
        // Generation counts as finished once the screen starts its next activity. That intent
        // carries the share intent under EXTRA_INTENT, and the share intent is returned with the
        // screen.
        waitUntil { shadowOf(generation).peekNextStartedActivity() != null }
        return generation to shadowOf(generation).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    }

    /**
     * With a null id, every TextView's text is collected; otherwise only TextViews with that id
     * are. Groups are searched depth first, so texts come back in child order.
     */
    private fun texts(view: View, id: Int?): List<String> = when {
        (id == null || view.id == id) && view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it), id) }
        else -> emptyList()
    }

    @Test
    fun imagesHoldOneA4PagePerWeekWithOnlyTheChosenDaysHoursAndElements() {
        val configuration = openConfiguration()
        // Image output is chosen in the format dialog, and the share intent below then carries one
        // PNG per week.
        tap(configuration, R.id.button_format)
        (configuration.supportFragmentManager.findFragmentByTag("") as DialogFragment).dialog!!
                .findViewById<View>(R.id.button_image).performClick()
        idle()
        tap(configuration, R.id.button_days)
        val days = dialog(configuration, "FragmentDayPicker")
        days.findViewById<View>(R.id.button_all).performClick()
        val recycler = days.findViewById<RecyclerView>(R.id.recycler)
        // Laying out a 1000 by 1000 area binds all seven day rows, so getChildAt can reach each
        // checkbox.
        recycler.measure(1000, 1000); recycler.layout(0, 0, 1000, 1000)
        (0 until 7).map { recycler.getChildAt(it) as CheckBox }
                .filter { it.text in listOf("Monday", "Tuesday", "Wednesday", "Friday") }.forEach { it.performClick() }
        // The page is later expected to show exactly the four tapped days, so Sunday, Thursday and
        // Saturday drop out, and Saturday's Sport with them.
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        tap(configuration, R.id.button_activities)
        val labels = dialog(configuration, "FragmentElementPicker")
        // Row 0 is Art. Tapping it keeps Art off the pages, as the label assertions below check.
        labels.listView.performItemClick(labels.listView.adapter.getView(0, null, labels.listView), 0, 0) // Art
        labels.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A start of 7:30 is expected to show 7:00 as the first hour label, as seven below checks.
        setTime(configuration, R.id.button_start_hour, 7, 30)
        setTime(configuration, R.id.button_end_hour, 17, 0)

        val (generation, share) = generate(configuration)
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        // One PNG per week, named after the week, each served through the app's file provider.
        val uris = share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(listOf("content://com.melrotor.timetable.fileprovider/images/A.png",
                "content://com.melrotor.timetable.fileprovider/images/B.png"), uris.map { it.toString() })
        val res = configuration.resources
        listOf("A", "B").forEach {
            val png = File(configuration.filesDir, "images/$it.png").inputStream().use { BitmapFactory.decodeStream(it) }
            // Each page bitmap is the size of the A4 sheet dimensions, truncated to whole pixels.
            assertEquals(res.getDimension(R.dimen.a4_sheet_width).toInt(), png.width)
            assertEquals(res.getDimension(R.dimen.a4_sheet_height).toInt(), png.height)
        }
        val pages = generation.findViewById<FrameLayout>(R.id.container)
        assertEquals(2, pages.childCount)
        val a = pages.getChildAt(0)
        val b = pages.getChildAt(1)
        // The day headers follow the chosen days in week order.
        assertEquals(listOf("Monday", "Tuesday", "Wednesday", "Friday"), texts(a.findViewById(R.id.day_grid), null))
        // The expected label comes from the app's own short formatter, so it matches whatever
        // pattern the locale gives.
        val seven = DateFormatter.dateFormatShort!!.format(Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 7); set(Calendar.MINUTE, 0) }.time)
        assertEquals(seven, texts(a, R.id.text_view_hour).first())
        // Week A keeps Maths and Robotics, since Art is filtered out by label and Sport by day.
        // Week B keeps only Wednesday's Maths.
        assertEquals(listOf("Maths", "Robotics"), texts(a.findViewById(R.id.hour_grid), R.id.text_view_label))
        assertEquals(listOf("Maths"), texts(b.findViewById(R.id.hour_grid), R.id.text_view_label))

        // Robotics is drawn in the last column, under its header, from the 15:00 line to the 16:00 line
        val grid = a.findViewById<ViewGroup>(R.id.hour_grid)
        val robotics = (0 until grid.childCount).map { grid.getChildAt(it) }.single { texts(it, R.id.text_view_label) == listOf("Robotics") }
        val friday = a.findViewById<ViewGroup>(R.id.day_grid).let { days -> (0 until days.childCount).map { days.getChildAt(it) } }
                .single { it is TextView && it.text == "Friday" }
        // A 2-pixel tolerance absorbs rounding between float translations and integer layout
        // bounds.
        assertEquals(x(friday, a), x(robotics, a), 2f)
        assertEquals(friday.width.toFloat(), robotics.width.toFloat(), 2f)
        // Finds the hour row tagged with the hour and takes the vertical centre of the second
        // child inside its hour_bloc as that hour's line.
        fun line(hour: Int) = (a.findViewById<View>(R.id.hour_block).findViewWithTag<View>(hour).findViewById<ViewGroup>(R.id.hour_bloc))
                .getChildAt(1).let { y(it, a) + it.height / 2f }
        assertEquals(line(15), y(robotics, a), 2f)
        assertEquals(line(16), y(robotics, a) + robotics.height, 2f)
    }

    /**
     * Adds left and translationX up the parent chain until page is reached, giving the view's x on
     * the page. The view must lie inside page; otherwise the walk reaches a parent that is not a
     * View and the cast throws.
     */
    private fun x(view: View, page: View): Float = if (view === page) 0f else view.left + view.translationX + x(view.parent as View, page)

    /**
     * The same walk as x, summing top and translationY.
     */
    private fun y(view: View, page: View): Float = if (view === page) 0f else view.top + view.translationY + y(view.parent as View, page)

    @Test
    fun pdfHoldsOnePagePerWeek() {
        val configuration = openConfiguration()
        // No format is chosen, so the default output is checked here, and it is expected to be a
        // single PDF.
        val (_, share) = generate(configuration)
        assertEquals("application/pdf", share.type)
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.melrotor.timetable.fileprovider/images/timetable.pdf", uri.toString())
        // ISO-8859-1 maps every byte to one character, so the binary streams in the file read
        // without decoding errors.
        val pdf = File(configuration.filesDir, "images/timetable.pdf").readText(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF-"))
        // The word boundary after Page keeps "/Type /Pages" out of the count, leaving one match
        // per week, 2 in all.
        assertEquals(2, Regex("/Type\\s*/Page\\b").findAll(pdf).count())
    }
}
