/*
 * Sets up a simple day screen built around a DayPagerViewMvc, with this activity as the pager's
 * listener and a SimpleDayViewModel behind it. It also wires the toolbar, drawer and FAB, checks
 * the simple-view drawer item, and saves the screen name.
 */
package com.melrotor.timetable.screens.timetable.render.day_renderer.simple

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import app.timetable.main.MainViewModel
import app.timetable.main.TimetableLauncher
import app.timetable.day.DayHostFragment
import app.timetable.core.ui.screens.main.day.host.SimpleDayViewModel
import app.timetable.day2.DayPagerViewMvc
import com.melrotor.timetable.R
import com.google.android.material.navigation.NavigationView

class ActivitySimpleTimetableRender : DayHostFragment(), TimetableLauncher {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val currentDayPagerViewMvc = DayPagerViewMvc(layoutInflater, null)

        viewMvc = currentDayPagerViewMvc
        currentDayPagerViewMvc.addListener(this)

        // The pager's root view must be the content view before findViewById can find the toolbar
        // and navigation view.
        setContentView(currentDayPagerViewMvc.getRootView())

        setSupportActionBar(findViewById(R.id.toolbar))
        setupNavigationDrawer()
        setupFab()
        val navigationView = findViewById<NavigationView>(R.id.navigation_view)
        navigationView.setCheckedItem(R.id.nav_simple_view)
        saveCurrentScreen("view_name_simple")
    }

    override fun createViewModel(): MainViewModel? {
        return ViewModelProviders.of(this).get(SimpleDayViewModel::class.java)
    }
}
