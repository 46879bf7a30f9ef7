/*
 * Tests the tools screen against a stub server run by python3 as a child process, so the
 * categories come from a real network answer rather than a mock. startServer() reads the app's
 * string resource, so it runs after startedApp() and before open(). open() waits for the progress
 * bar to clear. tearDown kills the process before the app state is reset.
 */
package com.melrotor.timetable.screens

import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.melrotor.timetable.R
import com.melrotor.timetable.resetProcessState
import com.melrotor.timetable.screens.timetable.render.day_renderer.full.ActivityFullTimetableRender
import com.melrotor.timetable.startedApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProductivityToolsActivityTest {
    /**
     * Null when no server was started, in which case tearDown skips the kill.
     */
    private var server: Process? = null

    @After
    fun tearDown() {
        server?.destroyForcibly()?.waitFor()
        resetProcessState()
    }

    /** The stubs/ server, on the loopback port the app's base URL names. */
    private fun startServer() {
        // Walks up from the working directory towards the root until it finds the script. first
        // throws if no ancestor has it.
        val script = generateSequence(File("").absoluteFile) { it.parentFile }
            .map { File(it, "stubs/productivity-server/server.py") }.first { it.exists() }
        val port = Uri.parse(startedApp().getString(R.string.productivity_tools_base_url)).port
        // Blocks until the script's first output line, which must read ready, so that no request
        // is sent before the server has started.
        server = ProcessBuilder("python3", script.path, port.toString()).start().apply {
            assertEquals("ready", inputStream.bufferedReader().readLine())
        }
    }

    /** Opens the screen from the drawer and waits until it has the server's answer. */
    private fun open(): ProductivityToolsActivity {
        val render = Robolectric.buildActivity(ActivityFullTimetableRender::class.java).setup().get()
        render.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.nav_productivity_tools, 0)
        val screen = Robolectric.buildActivity(ProductivityToolsActivity::class.java, shadowOf(render).nextStartedActivity).setup().get()
        // Polls at most 100 times 50 ms, about five seconds, while the progress bar is visible.
        // The assertion after the loop fails the test if loading never ended.
        repeat(100) {
            if (screen.findViewById<View>(R.id.progress_bar).visibility == View.VISIBLE) {
                Thread.sleep(50)
                ShadowLooper.idleMainLooper()
            }
        }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.progress_bar).visibility)
        return screen
    }

    @Test
    fun showsATabPerCategoryWithItsToolsFromTheServer() {
        startServer()
        val screen = open()
        val tabs = screen.findViewById<TabLayout>(R.id.tab)
        assertEquals(listOf("Focus", "Notes"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        val pager = screen.findViewById<ViewPager>(R.id.pager)
        pager.currentItem = 1
        ShadowLooper.idleMainLooper()
        // Fragments of more than one page can be present, so the Notes list is picked as the one
        // with exactly one item. It is measured and laid out at 1000×1000 so that getChildAt(0)
        // has a row to read.
        val list = screen.supportFragmentManager.fragments.map { it.requireView() as RecyclerView }
            .first { it.adapter!!.itemCount == 1 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 1000)
        assertEquals("Cornell notes", list.getChildAt(0).findViewById<TextView>(android.R.id.text1).text.toString())
    }

    @Test
    fun withTheServerStoppedTheScreenShowsNoToolsAndStaysOpen() {
        // No server is started here, so the request fails. startedApp() is called directly because
        // startServer() would otherwise do it.
        startedApp()
        val screen = open()
        assertEquals(0, screen.findViewById<TabLayout>(R.id.tab).tabCount)
        assertEquals(0, screen.findViewById<ViewPager>(R.id.pager).adapter!!.count)
        assertFalse(screen.isFinishing)
    }
}
