/*
 * Week list screen. Listeners are attached in onStart and removed in onStop, so view and load
 * callbacks arrive only while the screen is visible. Reorders and deletions change the view
 * model's list at once and persist it in the background. Any change broadcasts an intent so other
 * screens can reload their weeks. Adding or editing a week happens in ActivityAddOrEditWeek, and a
 * successful return reloads the list.
 */
package com.melrotor.timetable.screens.week.list

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import app.data.join.Week
import app.render.timetable.TimetableRenderActivity
import app.state.DataLoadViewModel
import app.view.factory.ViewHolderFactory
import app.week.list.ShowContentRunnable
import app.week.list.WeekListView
import app.week.list.WeekListViewModel
import app.week.list.deleteWeek
import app.week.list.saveWeekOrder
import com.melrotor.timetable.screens.week.add_or_edit.ActivityAddOrEditWeek
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ActivityWeekList : TimetableRenderActivity(), WeekListView.Listener, DataLoadViewModel.Listener {

    lateinit var viewMvc: WeekListView
    lateinit var viewModel: WeekListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewMvc = WeekListView(ViewHolderFactory(layoutInflater), layoutInflater, null)
        viewModel = ViewModelProviders.of(this).get(WeekListViewModel::class.java)
        setContentView(viewMvc.rootView)
    }

    override fun onStart() {
        super.onStart()
        viewMvc.addListener(this)
        viewModel.addListener(this)
        // LOADED shows the cached weeks; INITIALIZED starts a load; LOADING waits for
        // onDataLoaded.
        when (viewModel.state) {
            DataLoadViewModel.LoadState.LOADED -> onDataLoaded()
            DataLoadViewModel.LoadState.INITIALIZED -> loadWeeks()
            else -> {}
        }
    }

    override fun onStop() {
        super.onStop()
        viewMvc.removeListener(this)
        viewModel.removeListener(this)
    }

    private fun loadWeeks() {
        viewMvc.showLoading()
        // State becomes LOADING before the launch, so an onStart in the meantime does not start a
        // second load.
        viewModel.setLoadState(DataLoadViewModel.LoadState.LOADING)
        GlobalScope.launch { viewModel.loadWeeks(this@ActivityWeekList) }
    }

    private fun notifyWeeksChanged() {
        sendBroadcast(Intent("com.example.timetable.screens.week.intent_filter_weeks_have_been_changed"))
    }

    override fun onDataLoaded() {
        viewMvc.weeks = viewModel.weeks
        // Runs on the caller's thread.
        ShowContentRunnable(viewMvc).run()
    }

    override fun onFabClick() {
        startActivityForResult(
            Intent(this, ActivityAddOrEditWeek::class.java).putExtra("EXTRA_LAUNCHED_FOR_CREATION", true),
            REQUEST_EDIT_WEEK
        )
    }

    override fun onEditRequested(week: Week) {
        startActivityForResult(
            Intent(this, ActivityAddOrEditWeek::class.java).putExtra("extra_week_id", week.weekId),
            REQUEST_EDIT_WEEK
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful add or edit reloads and broadcasts.
        if (requestCode == REQUEST_EDIT_WEEK && resultCode == RESULT_OK) {
            loadWeeks()
            notifyWeeksChanged()
        }
    }

    override fun onBackClick() {
        finish()
    }

    override fun onWeekMoved(from: Int, to: Int) {
        val weeks = viewModel.weeks ?: return
        // For [A, B, C] moved from 0 to 2, removeAt gives A and [B, C], and add(2, A) gives [B, C,
        // A].
        weeks.add(to, weeks.removeAt(from))
        // Orders are renumbered before the background save reads them.
        viewModel.updateOrders()
        GlobalScope.launch {
            saveWeekOrder(viewModel, this@ActivityWeekList)
            // Sent only after the new order is saved.
            notifyWeeksChanged()
        }
    }

    /**
     * The argument is a list position, not a week id.
     */
    override fun onDeleteRequested(week: Int) {
        val weeks = viewModel.weeks ?: return
        val deleted = weeks.removeAt(week)
        viewModel.updateOrders()
        GlobalScope.launch {
            // Receives both the removed week and the remaining list.
            deleteWeek(viewModel, this@ActivityWeekList, deleted, weeks)
            notifyWeeksChanged()
        }
    }

    companion object {
        private const val REQUEST_EDIT_WEEK = 1010
    }
}
