/*
 * Hosts a full-day timetable screen whose content view is a WeekViewMvc, with this activity
 * registered as its listener and a DayViewModel behind it. On a theme change it refills the shared
 * HourBlockPool with seven freshly inflated blocks. It then sets up the toolbar, navigation drawer
 * and FAB, and checks the full-view drawer item. A local broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, refreshes the view model whenever an activity-dropped
 * intent arrives. The options menu shows a center button that refreshes the view and confirms with
 * a toast.
 */
package com.melrotor.timetable.screens.timetable.render.day_renderer.full

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.util.setDebouncedClickListener
import app.timetable.main.MainViewModel
import app.timetable.main.TimetableLauncher
import app.board.drag.DayViewModel
import app.board.drag.WeekViewMvc
import app.timetable.hourblock.HourBlockPool
import app.timetable.day.DayHostFragment
import com.melrotor.timetable.R
import com.google.android.material.navigation.NavigationView

class ActivityFullTimetableRender : DayHostFragment(), TimetableLauncher {

    /**
     * Kept in a field so that the same receiver object is passed to both registerReceiver and
     * unregisterReceiver.
     */
    private val receiverActivityDropped: BroadcastReceiver = ActivityDroppedReceiver()

    internal inner class ActivityDroppedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Does nothing while viewModel is null; otherwise it passes this activity and true to
            // refresh.
            viewModel?.refresh(this@ActivityFullTimetableRender, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val currentViewMvc = WeekViewMvc(layoutInflater, null)
        // viewMvc must be assigned before the menu's center button can reach it through
        // refreshOnResume.
        viewMvc = currentViewMvc
        currentViewMvc.addListener(this)

        // Refill the pool of prepared hour blocks when the theme has changed
        val inflater = layoutInflater
        // The pool is rebuilt only when the current theme differs from the one it was filled
        // under, so blocks inflated for an old theme are discarded and same-theme launches keep
        // the existing blocks.
        if (theme != HourBlockPool.theme) {
            HourBlockPool.theme = theme
            // Every pool access here takes the pool's lock, both the clear and each add.
            synchronized(HourBlockPool.pool) {
                HourBlockPool.pool.clear()
            }
            val hourBlocks = Array(7) { HourBlockPool.obtain(null, inflater) }
            for (hourBlock in hourBlocks) {
                synchronized(HourBlockPool.pool) {
                    // Each block has its listeners detached before it is put back, so pooled
                    // blocks carry no callbacks into their next use.
                    for (listener in hourBlock.listeners) {
                        hourBlock.removeListener(listener)
                    }
                    HourBlockPool.pool.add(hourBlock)
                }
            }
        }

        val viewMvcContainer = currentViewMvc.getRootView()
        setContentView(viewMvcContainer)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        setupNavigationDrawer()
        setupFab()
        // Registration happens only after the views exist, so a broadcast cannot refresh a screen
        // that has no content yet.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverActivityDropped, IntentFilter("INTENT_ACTION_ACTIVITY_DROPPED"))
        val mNavigationView = findViewById<NavigationView>(R.id.navigation_view)
        mNavigationView.setCheckedItem(R.id.nav_full_view)
        saveCurrentScreen("view_name_full")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val menuItem = menu.findItem(R.id.menu_item_center)
        menuItem.isVisible = true
        val actionView = menuItem.actionView
        if (actionView != null) {
            val mBtnCenter = actionView.findViewById<View>(R.id.button_center)
            if (mBtnCenter != null) {
                mBtnCenter.setDebouncedClickListener {
                    viewMvc?.refreshOnResume(this)
                    Toast.makeText(this, R.string.focused_on_the_current_time, Toast.LENGTH_SHORT).show()
                }
            }
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception from unregistering is caught and ignored, so onDestroy always completes.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverActivityDropped)
        } catch (e: Exception) {
        }

    }

    /**
     * ViewModelProviders.of(this) scopes the DayViewModel to this activity, so the same instance
     * survives configuration changes.
     */
    override fun createViewModel(): MainViewModel? {
        return ViewModelProviders.of(this).get(DayViewModel::class.java)
    }
}
