/*
 * Checks the navigation drawer of the full timetable screen. Each item must start its screen,
 * About must show the app name and version, and sharing must send a text chooser. The dark-theme
 * and reminder switches must store their preference and act on it. tap() runs the menu action,
 * idles the main looper and returns whatever the activity started.
 */
package app.render.timetable

import android.content.Intent
import android.graphics.Color
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.work.WorkManager
import app.util.IntegerListHolder
import com.google.android.material.navigation.NavigationView
import com.melrotor.timetable.R
import com.melrotor.timetable.resetProcessState
import com.melrotor.timetable.screens.AboutActivity
import com.melrotor.timetable.screens.ContributeActivity
import com.melrotor.timetable.screens.ProductivityToolsActivity
import com.melrotor.timetable.screens.export_import.ImportExportActivity
import com.melrotor.timetable.screens.homeworklist.HomeworkListActivity
import com.melrotor.timetable.screens.printable.configuration.ActivityPrintableConfiguration
import com.melrotor.timetable.screens.stats.StatsActivity
import com.melrotor.timetable.screens.timetable.render.day_renderer.full.ActivityFullTimetableRender
import com.melrotor.timetable.screens.timetable.render.day_renderer.simple.ActivitySimpleTimetableRender
import com.melrotor.timetable.screens.timetable.render.week_renderer.ActivityWeekRender
import com.melrotor.timetable.screens.week.list.ActivityWeekList
import com.melrotor.timetable.startedApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    @After
    fun tearDown() = resetProcessState()

    /**
     * Returns the controller rather than the activity, so a test can call get() again after the
     * activity is recreated.
     */
    private fun render() = Robolectric.buildActivity(ActivityFullTimetableRender::class.java).setup()

    private fun TimetableRenderActivity.tap(id: Int): Intent? {
        findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(id, 0)
        ShadowLooper.idleMainLooper()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun everyNavigationItemOpensItsScreen() {
        startedApp()
        val screens = mapOf(
            R.id.nav_productivity_tools to ProductivityToolsActivity::class.java,
            R.id.nav_stats to StatsActivity::class.java,
            R.id.nav_week to ActivityWeekList::class.java,
            R.id.nav_week_view to ActivityWeekRender::class.java,
            R.id.nav_simple_view to ActivitySimpleTimetableRender::class.java,
            R.id.nav_import_export to ImportExportActivity::class.java,
            R.id.nav_homework to HomeworkListActivity::class.java,
            R.id.nav_generate_printable to ActivityPrintableConfiguration::class.java,
            R.id.nav_contribute to ContributeActivity::class.java,
            R.id.nav_about to AboutActivity::class.java)
        // Each item gets a freshly built screen, and the started intent is compared by class name
        // only.
        screens.forEach { (id, screen) -> assertEquals(screen.name, render().get().tap(id)!!.component!!.className) }

        val about = Robolectric.buildActivity(AboutActivity::class.java, render().get().tap(R.id.nav_about)).setup().get()
        // The About screen's first content child is a TextView reading the app name followed by "
        // 1.0".
        assertEquals(about.getString(R.string.app_name) + " 1.0", (about.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text.toString())

        val share = render().get().tap(R.id.nav_share_the_app)!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The share intent is a chooser wrapping an ACTION_SEND of plain text whose EXTRA_TEXT
        // holds the store link of the package.
        val send = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("details?id=com.melrotor.timetable"))
    }

    @Test
    fun darkThemeSwitchSavesTheSettingAndBringsTheScreenBackInTheDarkPalette() {
        val app = startedApp()
        val controller = render()
        val before = controller.get()
        before.tap(R.id.nav_dark_theme)
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("dark_theme", false))
        // The first colour IntegerListHolder holds is expected to be the first entry of the
        // dark_colors array, parsed as a colour.
        assertEquals(Color.parseColor(app.resources.getStringArray(R.array.dark_colors)[0]), IntegerListHolder.integerList!![0])
        val after = controller.get()
        // get() returning another instance shows the activity was recreated after the switch.
        assertNotSame(before, after)
        assertTrue(after.findViewById<NavigationView>(R.id.navigation_view).menu.findItem(R.id.nav_dark_theme).actionView!!
            .findViewById<CompoundButton>(R.id.switch_use_dark_theme).isChecked)
    }

    @Test
    fun remindersSwitchSavesTheSettingAndReschedulesTheReminderWork() {
        val app = startedApp()
        // Reads the ids of the work enqueued under this unique name, waiting on the returned
        // future.
        val work = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("com.example.timetable.work.reminders_creation_tag").get().map { it.id } }
        val activity = render().get()
        // Idling first lets the screen's own scheduling happen, so the first read sees the work as
        // it stood before the tap.
        ShadowLooper.idleMainLooper()
        val scheduled = work()
        activity.tap(R.id.nav_reminders)
        // The default is true, so only a stored false passes.
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("reminders_enabled", true))
        val after = work()
        // Different ids mean the work under that name was enqueued again after the switch.
        assertNotEquals(scheduled, after)
    }
}
