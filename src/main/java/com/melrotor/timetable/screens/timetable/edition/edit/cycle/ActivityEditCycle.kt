/*
 * Hosts the screen that edits a timetable cycle, with the same structure as the activity editor:
 * it builds the view, attaches an EditCycleFragment or reuses the one restored under its tag, and
 * sends the view's back and delete events to that fragment. The fragment is given the cycle id and
 * the Calendar of the day the screen was opened for. Deletion goes through the fragment's schedule
 * editor on a coroutine. Background work closes the screen through finishWithResult, which returns
 * RESULT_OK on the UI thread.
 */
package com.melrotor.timetable.screens.timetable.edition.edit.cycle

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import app.view.factory.ViewHolderFactory
import app.timetable.view.EditActivityHost
import app.screens.edit.activity.BaseEditActivity
import app.ui.editactivity.EditActivityView
import app.main.timetable.screens.timetable.edition.edit.cycle.EditCycleFragment
import app.main.timetable.screens.timetable.edition.edit.cycle.EditCycleScheduleEditor
import app.ui.screens.timetable.edit.cycle.EditCycleViewMvc
import com.melrotor.timetable.R
import java.util.Calendar
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ActivityEditCycle : BaseEditActivity(), EditActivityHost.CalendarHelper, EditActivityView.Listener {
    
    /**
     * Comes from the fragment restored under tag "FragmentEditCycle" or from a new instance made
     * in onCreate; every handler returns early while it is null.
     */
    private var fragment: EditCycleFragment? = null
    private var viewMvc: EditCycleViewMvc? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        val factory = ViewHolderFactory(layoutInflater)
        viewMvc = EditCycleViewMvc(layoutInflater, null, factory)
        viewMvc!!.listeners.add(this)
        
        if (savedInstanceState != null) {
            // After recreation the fragment is already restored, so looking it up by tag keeps a
            // second copy from being added.
            fragment = supportFragmentManager.findFragmentByTag("FragmentEditCycle") as? EditCycleFragment
        }
        
        if (fragment == null) {
            // If the extra is missing the id is -1, and the fragment gets that value unchanged.
            val cycleId = intent.getLongExtra("intent_timetable_element_id", -1)
            // The launching intent must carry a Calendar under this key, because the plain cast
            // throws on a missing or different value.
            val launchedForCalendar = intent.getSerializableExtra("intent_launched_for_calendar") as Calendar
            fragment = EditCycleFragment()
            
            fragment!!.arguments = bundleOf(
                "arg_cycle_id" to cycleId,
                "arg_launched_for_day" to launchedForCalendar
            )
            
            val fragmentManager = supportFragmentManager
            // The content fragment is only replaced while the state can still change
            if (!fragmentManager.isStateSaved) {
                // Pops every back stack entry, so the replace leaves this fragment as the only
                // content.
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                val transaction = fragmentManager.beginTransaction()
                    .replace(viewMvc!!.fragmentContainer.id, fragment!!, "FragmentEditCycle")
                if (fragmentManager.isStateSaved) {
                    transaction.commitAllowingStateLoss()
                } else {
                    transaction.commit()
                }
            }
        }
        
        // The view navigates through the same fragment instance that onDeleteClicked uses.
        viewMvc?.fragmentNavigator = fragment
        setContentView(viewMvc?.rootView)
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Balances the registration made in onCreate.
        viewMvc?.listeners?.remove(this)
    }
    
    override fun onBackClicked() {
        onBackPressed()
    }
    
    override fun onDeleteClicked() {
        val fragment = this.fragment ?: return
        val context = fragment.context ?: return
        // The cycle is read from the fragment's editor, and nothing is deleted unless the editor
        // is an EditCycleScheduleEditor holding a cycle.
        val editor = fragment.editor as? EditCycleScheduleEditor ?: return
        val cycle = editor.cycle ?: return
        GlobalScope.launch {
            fragment.deleteCycle(context, cycle)
        }
    }
    
    override fun onBackPressed() {
        // Unsaved changes ask for confirmation first, and discarding finishes without setting a
        // result.
        if (fragment?.hasUnsavedChanges() == true) {
            AlertDialog.Builder(this).run {
                setTitle(getString(R.string.discard_change))
                setNegativeButton(android.R.string.cancel, null)
                setPositiveButton(R.string.discard) { _, _ -> finish() }
                show()
            }
        } else {
            super.onBackPressed()
        }
    }
    
    // Pages call this from their background work; the result is set and the screen closed on the UI thread.
    override fun finishWithResult(resultIntent: Intent) = runOnUiThread {
        setResult(RESULT_OK, resultIntent)
        finish()
    }
}
