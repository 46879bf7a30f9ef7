/*
 * Shows a timetable week by week in a WeekRenderView paged with the fragment manager, backed by a
 * WeekViewModel. onCreate builds the view, wires the toolbar, drawer and FAB, and then subscribes
 * to the view model. Loading events switch the view to its progress state. Loaded events copy the
 * weeks list and post a WeekListUpdater to the view. Page changes write the chosen index back to
 * selectedWeek. The listener is removed in onDestroy.
 */
package com.melrotor.timetable.screens.timetable.render.week_renderer

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import app.util.setDebouncedClickListener
import app.timetable.main.BaseMainActivity
import app.timetable.main.MainViewModel
import app.timetable.main.TimetableLauncher
import app.timetable.week.WeekListUpdater
import app.timetable.week.WeekRenderView
import app.timetable.week.WeekTimeSelectionListener
import app.timetable.week.WeekViewModel
import com.melrotor.timetable.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView

class ActivityWeekRender : BaseMainActivity(), MainViewModel.ButtonClickListener, WeekRenderView.PageChangeListener, TimetableLauncher {

    var viewModelWeek: WeekViewModel? = null
    var viewMvcWeekRender: WeekRenderView? = null

    /**
     * The weeks list is copied, so the posted updater works on a snapshot, and View.post runs it
     * on the UI thread.
     */
    private fun refreshWeeks() {
        val weeks = viewModelWeek?.weeks
        if (weeks != null) {
            val weeksCopy = ArrayList(weeks)
            val weekRenderView = viewMvcWeekRender
            if (weekRenderView != null) {
                weekRenderView.getRootView().post(WeekListUpdater(weekRenderView, weeksCopy))
            }
        }
    }

    override fun onPageSelected(weekPosition: Int) {
        // Stores the page index exactly as the view reports it.
        viewModelWeek?.selectedWeek = weekPosition
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewMvcWeekRender = WeekRenderView(layoutInflater, null, supportFragmentManager)
        viewMvc = viewMvcWeekRender
        viewMvcWeekRender!!.addListener(this)
        viewMvcWeekRender!!.showProgress()

        val viewMvcContainer = viewMvcWeekRender!!.getRootView()

        setContentView(viewMvcContainer)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        setupNavigationDrawer()

        val fab = findViewById<FloatingActionButton>(R.id.fab)
        val fabClickListener = WeekTimeSelectionListener(this)
        // Each debounced tap is handed to a WeekTimeSelectionListener built with this activity.
        fab.setDebouncedClickListener { fabClickListener(it) }

        val mNavigationView = findViewById<NavigationView>(R.id.navigation_view)
        mNavigationView.setCheckedItem(R.id.nav_week_view)
        saveCurrentScreen("view_name_week")

        // Relies on viewModel being the WeekViewModel from createViewModel; any other type would
        // throw a ClassCastException here.
        viewModelWeek = viewModel as WeekViewModel
        viewModelWeek?.addListener(this)

        // The listener is added before this check. Data that is already loaded is drawn now, and
        // data that loads later arrives through onDataLoaded.
        if (viewModel?.isLoaded == true)
            refreshWeeks()
        else
            viewMvcWeekRender?.showProgress()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model can outlive this activity, so the listener is dropped to stop callbacks
        // into a destroyed screen.
        viewModelWeek?.removeListener(this)
    }

    override fun onDataLoaded() {
        refreshWeeks()
    }

    override fun onDataLoading() {
        // Wrapped in runOnUiThread because this callback may arrive off the main thread while
        // showProgress touches views.
        runOnUiThread { viewMvcWeekRender?.showProgress() }
    }

    override fun createViewModel(): MainViewModel? {
        return ViewModelProviders.of(this).get(WeekViewModel::class.java)
    }
}
