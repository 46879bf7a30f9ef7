/*
 * Lets the user narrow timetable statistics by weekdays, weeks and tags, keeping the chosen
 * filters in a StatsData view model. Each picker callback replaces one filter list, calls
 * refreshFilters, then rewrites the matching appbar button label. If the data is not yet loaded,
 * the activity registers as a listener, and onDataLoaded later refreshes the filters and relabels
 * all three buttons; otherwise onCreate refreshes at once. A companion accessor gives outside code
 * the view model.
 */
package com.melrotor.timetable.screens.stats

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import app.data.join.Week
import app.state.DataLoadViewModel
import app.timetable.alarm.BaseActivity
import app.daypicker.DayPickerDialog
import app.util.setDebouncedClickListener
import app.stats.ChipCheckListener
import app.stats.StatsPagerAdapter
import app.stats.StatsData
import app.core.timetable.screens.elements.picker.ElementPickerDialog
import app.ui.weekpicker.WeekPickerDialog
import app.util.ScheduleLabels
import com.melrotor.timetable.R
import com.google.android.material.chip.ChipGroup
import com.google.android.material.tabs.TabLayout
import unnamed.StatsClickHandler

class StatsActivity : BaseActivity(), DataLoadViewModel.Listener, DayPickerDialog.Listener, WeekPickerDialog.Listener, ElementPickerDialog.Listener {
    private lateinit var viewModel: StatsData
    /**
     * Clearing before addAll makes the selection a full replacement, so an empty list removes
     * every week filter. refreshFilters runs before the label update so both use the same
     * selection.
     */
    override fun onWeeksSelected(weeks: ArrayList<Week>) {
        viewModel.filters.selectedWeeks.clear()
        viewModel.filters.selectedWeeks.addAll(weeks)
        viewModel.refreshFilters()
        updateWeeksButton()
    }

    override fun onElementsSelected(filteredLabels: ArrayList<String>) {
        viewModel.filters.selectedTags.clear()
        viewModel.filters.selectedTags.addAll(filteredLabels)
        viewModel.refreshFilters()
        updateFilterButton()
    }

    override fun onDaysSelected(days: ArrayList<Int>) {
        viewModel.filters.weekDays.clear()
        viewModel.filters.weekDays.addAll(days)
        viewModel.refreshFilters()
        updateDaysButton()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stats)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        //initialize view model
        viewModel = ViewModelProviders.of(this).get(StatsData::class.java)
        viewModel.observe(this)
        // Only an unloaded view model needs this activity as a listener, since onDataLoaded is
        // what first labels the buttons; a loaded one is refreshed straight away instead.
        if (!viewModel.isLoaded) {
            viewModel.addListener(this)
            viewModel.observe(this)
        } else {
            viewModel.refreshFilters()
        }

        //initialize pager
        val adapter = StatsPagerAdapter(
                supportFragmentManager,
                getString(R.string.stats_global),
                getString(R.string.stats_days))
        val pager = findViewById<ViewPager>(R.id.pager)
        pager.adapter = adapter
        findViewById<TabLayout>(R.id.tab).setupWithViewPager(findViewById(R.id.pager))

        //initialize filters
        findViewById<ChipGroup>(R.id.base_on_chip_group).setOnCheckedChangeListener(ChipCheckListener(this))

        //initialize appbar buttons
        findViewById<Button>(R.id.button_days_of_week).setDebouncedClickListener(StatsClickHandler(0, this))
        // All three buttons use the same handler class with this activity, told apart only by the
        // index passed in.
        findViewById<Button>(R.id.button_week).setDebouncedClickListener(StatsClickHandler(1, this))
        findViewById<Button>(R.id.button_filter).setDebouncedClickListener(StatsClickHandler(2, this))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow closes the screen and returns true to mark the event handled;
            // other items go to the superclass.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * refreshFilters runs on whatever thread calls this, while the button text changes are posted
     * to the UI thread because views may only be touched there.
     */
    override fun onDataLoaded() {
        viewModel.refreshFilters()
        runOnUiThread {
            updateDaysButton()
            updateWeeksButton()
            updateFilterButton()
        }
    }

    private fun updateDaysButton() {
        val tx = viewModel.getDays()
        findViewById<Button>(R.id.button_days_of_week).text = ScheduleLabels.formatDays(this, tx)
    }

    fun updateFilterButton() {
        val filters = ArrayList(viewModel.filters.selectedTags)
        val txt = findViewById<Button>(R.id.button_filter)
        // With no tags the button shows the no-filter text; otherwise the count is the format
        // argument, so three selected tags give x_filtered with 3.
        txt.text = if (filters.size == 0) getString(R.string.no_filter) else getString(R.string.x_filtered, filters.size)
    }

    private fun updateWeeksButton() {
        val weeks = viewModel.selectedWeeks
        val maxWeek = viewModel.allWeeks
        // The formatter gets the selected weeks plus a fresh ArrayList copy of all weeks.
        findViewById<Button>(R.id.button_week).text = ScheduleLabels.formatWeeks(this, weeks, ArrayList(maxWeek.toList()))
    }

    companion object {
        /**
         * JvmStatic lets Java callers reach the view model through a static method on the
         * activity.
         */
        @JvmStatic
        fun getViewModel(activity: StatsActivity) = activity.viewModel
    }

}
