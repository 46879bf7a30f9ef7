/*
 * Screen for creating a new week or editing an existing one. onStart registers this activity with
 * the view and view model, then either reuses loaded data or starts loadWeek in the background.
 * When data arrives, bindViews pushes the label and color into the form. Label edits, color picks
 * and week choices are written into the view model. The floating button saves them: it updates the
 * selected week, or inserts a new week and copies the chosen week's activity and cycle links.
 * Listeners added in onStart are removed in onDestroy.
 */
package com.melrotor.timetable.screens.week.add_or_edit

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.data.join.Week
import app.data.join.WeekActivityJoin
import app.data.join.WeekCycleJoin
import app.state.DataLoadViewModel
import app.timetable.alarm.BaseActivity
import app.view.colorpicker.ColorPickerDialog
import app.view.factory.ViewHolderFactory
import app.ui.weekedit.EditWeekViewModel
import app.ui.weekedit.WeekEditView
import app.ui.weekedit.WeekFormUpdater
import app.ui.weekedit.WeekListAdapter
import app.ui.weekedit.loadWeek
import app.util.IntegerListHolder
import com.melrotor.timetable.R
import com.melrotor.timetable.database.TimetableDatabase
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ActivityAddOrEditWeek : BaseActivity(), WeekEditView.WeekEditListener, DataLoadViewModel.Listener,
                              ColorPickerDialog.ColorSelectedListener,
                              WeekListAdapter.WeekSelectionListener {
    /**
     * Both fields are set in onCreate, and each method checks them for null before use.
     */
    var viewMvc: WeekEditView? = null
    var viewModel: EditWeekViewModel? = null

    override fun onDataLoaded() {
        bindViews()
    }
    
    public override fun onBackClicked() {
        super.onBackPressed()
    }
    
    public override fun onColorClicked() {
        val b1 = ColorPickerDialog()
        val bundle = Bundle()
        bundle.putBoolean("arg_with_transparency", true)
        bundle.putBoolean("arg_with_remove_button", true)
        b1.arguments = bundle
        // Registering this activity means the picker reports the chosen index back through
        // onColorSelected.
        b1.listeners.add(this)
        val s = supportFragmentManager
        b1.show(s)
    }
    
    public override fun onColorSelected(index: Int) {
        // Rebinding right after storing the index refreshes the color preview in the form.
        if (viewModel != null) viewModel!!.colorIndex = index
        bindViews()
    }
    
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        viewMvc = WeekEditView(
                ViewHolderFactory(layoutInflater),
                layoutInflater,
                null,
                -1L != intent!!.getLongExtra("extra_week_id", -1L))
        viewModel = ViewModelProvider(this).get(EditWeekViewModel::class.java)
        setContentView(viewMvc?.rootView)
    }
    
    override fun onDestroy() {
        super.onDestroy()
        if (viewMvc != null) viewMvc!!.listeners.remove(this)
        if (viewModel != null) viewModel!!.removeListener(this)
    }
    
    public override fun onFabClicked() {
        // A null or empty label blocks saving: the label field shows an error and nothing is
        // written.
        if (viewModel == null || viewModel!!.label.isNullOrEmpty()) {
            if (viewMvc != null) {
                val input = viewMvc!!.rootView.findViewById(R.id.text_input_layout_label) as TextInputLayout
                input.error = viewMvc!!.getString(R.string.label_is_mandatory)
                input.setErrorEnabled(true)
            }
            return
        }
        // The database writes run in a coroutine off the main thread, and setResult and finish run
        // only after those writes complete.
        GlobalScope.launch {
            if (viewModel?.selectedWeek != null) {
                val week = viewModel?.selectedWeek
                if (week != null) {
                    week.label = viewModel?.label ?: ""
                    // Missing view model values fall back to an empty label and color index -1,
                    // which bindViews treats as no color.
                    week.colorIndex = viewModel?.colorIndex ?: -1
                    TimetableDatabase.getInstance(this@ActivityAddOrEditWeek)
                            .weekDao()
                            .update(week)
                }
            } else {
                val db = TimetableDatabase.getInstance(this@ActivityAddOrEditWeek)
                val weekDao = db.weekDao()
                val str = viewModel?.label ?: ""
                val order = viewModel?.order ?: 0
                val colorIndex = viewModel?.colorIndex ?: -1
                // The returned id becomes the week side of every join row copied below.
                val newWeekId = weekDao.insert(
                        Week(0L, str, order, colorIndex)
                )
                val sourceWeekId = viewModel?.weekId
                // Copy the activities and cycles of the chosen week into the new one
                if (sourceWeekId != null && -1L != sourceWeekId) {
                    val activityDao = db.weekActivityDao()
                    // Each copied row reuses the source's activity id, so both weeks point at the
                    // same activities rather than at duplicates.
                    activityDao.insert(
                            ArrayList(activityDao.getActivitiesByWeek(sourceWeekId)
                                    .map { WeekActivityJoin(newWeekId, it.id) }))
                    val cycleDao = db.joinCycleDao()
                    cycleDao.insert(
                            ArrayList(cycleDao.getCyclesByWeek(sourceWeekId)
                                    .map { WeekCycleJoin(newWeekId, it.cycleId) }))
                }
            }
            this@ActivityAddOrEditWeek.setResult(RESULT_OK)
            this@ActivityAddOrEditWeek.finish()
        }
    }
    
    public override fun onLabelChanged(s: String) {
        if (viewModel != null) viewModel!!.label = s
    }
    
    override fun onStart() {
        super.onStart()
        if (viewMvc != null) viewMvc!!.listeners.add(this)
        if (viewModel != null) {
            viewModel!!.addListener(this)
            val weekId =
                intent!!.getLongExtra("extra_week_id", -1L)
            val model = viewModel!!
            synchronized(
                    model
            ) {
                val state = model.state
                // LOADED notifies at once, which reaches bindViews through onDataLoaded. LOADING
                // starts nothing. Any other state is switched to LOADING inside the lock before
                // launching, so a concurrent check cannot start a second load.
                if (state != DataLoadViewModel.LoadState.LOADING) if (state == DataLoadViewModel.LoadState.LOADED) model.notifyDataLoaded()
                else {
                    model.state = DataLoadViewModel.LoadState.LOADING
                    GlobalScope.launch {
                        // weekId is -1 when the intent has no week id.
                        loadWeek(model, this@ActivityAddOrEditWeek, weekId)
                    }
                }
            }
        }
    }
    
    public override fun onWeekChosen(weekId: Long) {
        // The chosen id becomes the copy source when a new week is saved.
        if (viewModel != null) viewModel!!.weekId = weekId
    }
    
    private fun bindViews() {
        // The list of existing weeks is shown only when the screen was launched for creation.
        if (intent!!.getBooleanExtra("EXTRA_LAUNCHED_FOR_CREATION",
                                     false) && viewMvc != null) {
            val list =
                (if (viewModel == null) null else viewModel!!.weeks)
            val rv = viewMvc!!.rootView.findViewById(R.id.recycler) as RecyclerView
            rv.visibility = View.VISIBLE
            if (list != null) rv.adapter = WeekListAdapter(
                    list, this)
        }
        if (viewMvc != null) {
            val str: String = viewModel?.label ?: ""
            var num =
                (if (viewModel == null) -1
                 else viewModel!!.colorIndex)
            var color = 0
            // An index of -1 leaves color at 0, which is fully transparent.
            if (-1 != num) {
                // Color of the chosen index, drawn semi-transparent
                color = IntegerListHolder.integerList!![num]
                // The mask keeps the RGB bits and forces alpha to 0x77; for example, 0xFFFF0000
                // becomes 0x77FF0000.
                color = color and 0x77ffffff
            }
            val view = viewMvc!!.rootView
            // post queues the form update on the view's UI thread, whichever thread bindViews runs
            // on.
            view.post(
                    WeekFormUpdater(viewMvc!!, view, str, color))
        }
    }
}
