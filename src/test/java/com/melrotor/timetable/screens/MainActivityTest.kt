/*
 * Tests the routing of MainActivity, which starts another screen as soon as it is set up; launch()
 * builds it and returns the intent it started. The single test walks a first launch through the
 * terms screen. It then checks that every later launch, including one after the timetable has been
 * opened, goes to the timetable.
 */
package com.melrotor.timetable.screens

import android.content.Intent
import android.widget.TextView
import com.melrotor.timetable.R
import com.melrotor.timetable.resetProcessState
import com.melrotor.timetable.screens.timetable.render.day_renderer.full.ActivityFullTimetableRender
import com.melrotor.timetable.startedApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @After
    fun tearDown() = resetProcessState()

    /**
     * Each call builds a new MainActivity, so the result reflects whatever state the earlier steps
     * in the same test left behind.
     */
    private fun launch(): Intent {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun firstLaunchShowsTheTermsAndAcceptingOpensTheTimetableForGood() {
        startedApp()
        val termsIntent = launch()
        assertEquals(TermsOfUseAndPrivacyPolicyAcceptActivity::class.java.name, termsIntent.component!!.className)

        val terms = Robolectric.buildActivity(TermsOfUseAndPrivacyPolicyAcceptActivity::class.java, termsIntent).setup().get()
        assertTrue(terms.findViewById<TextView>(R.id.by_using).text.isNotBlank())
        // Accepting must both finish the terms screen and restart MainActivity, which then makes
        // the routing decision again.
        terms.findViewById<TextView>(R.id.button_accept_and_continue).performClick()
        assertTrue(terms.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(terms).nextStartedActivity.component!!.className)

        val timetable = launch()
        assertEquals(ActivityFullTimetableRender::class.java.name, timetable.component!!.className)
        Robolectric.buildActivity(ActivityFullTimetableRender::class.java, timetable).setup()
        assertEquals(ActivityFullTimetableRender::class.java.name, launch().component!!.className)
    }
}
