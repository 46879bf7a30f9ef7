/*
 * Hosts the screen that edits one timetable activity: it builds the view, puts an
 * EditActivityFragment into the view's container, or reuses the one restored under its tag, and
 * sends the view's back, delete and done events to that fragment. Pressing done opens an
 * UpdateSimilarDialog, and the selection it reports is applied through the fragment's view model
 * on a coroutine. The activity registers itself as a listener on the view and on the dialog, and
 * removes itself from both in onDestroy. Background work closes the screen through
 * finishWithResult, which returns RESULT_OK on the UI thread.
 */
package com.melrotor.timetable.screens.timetable.edition.edit.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import app.view.factory.ViewHolderFactory
import app.activity.editor.TimetableElementFragment
import app.screens.edit.activity.BaseEditActivity
import app.screens.edit.activity.fragment.EditActivityFragment
import app.screens.edit.activity.fragment.EditActivityViewModel
import app.screens.edit.activity.fragment.EditActivityViewMvc
import app.screens.edit.activity.fragment.applyChanges
import app.screens.edit.activity.fragment.deleteActivityCoroutine
import app.timetable.similar.SimilarActivitiesAdapter
import app.timetable.similar.UpdateSimilarDialog
import app.ui.editactivity.EditActivityView
import com.melrotor.timetable.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ActivityEditActivity : BaseEditActivity(),
    TimetableElementFragment.ElementEditListener,
    EditActivityView.Listener,
    UpdateSimilarDialog.SelectionListener {

    /**
     * Comes from the fragment restored under tag "FragmentEditActivity" or from a new instance
     * made in onCreate; every handler returns early while it is null.
     */
    private var fragment: EditActivityFragment? = null
    private var viewMvc: EditActivityViewMvc? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        val factory = ViewHolderFactory(layoutInflater)
        viewMvc = EditActivityViewMvc(layoutInflater, null, factory)
        // Lets the view's back, delete and done events reach this activity; onDestroy removes the
        // registration.
        viewMvc!!.listeners.add(this)
        
        if (savedInstanceState != null) {
            // After recreation the fragment manager has already restored the fragment, so it is
            // looked up by tag rather than added a second time; the as? cast gives null for any
            // other type, which leads to a fresh fragment below.
            fragment = supportFragmentManager.findFragmentByTag("FragmentEditActivity") as? EditActivityFragment
        }
        
        if (fragment == null) {
            // If the extra is missing the id is -1, and the fragment gets that value unchanged.
            val elementId = intent.getLongExtra("intent_timetable_element_id", -1)
            fragment = EditActivityFragment()
            
            fragment!!.arguments = bundleOf("arg_activity_id" to elementId)
            
            val fragmentManager = supportFragmentManager
            // The content fragment is only replaced while the state can still change
            if (!fragmentManager.isStateSaved) {
                // Passing a null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry,
                // so the replace leaves this fragment as the only content.
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                val transaction = fragmentManager.beginTransaction()
                    .replace(viewMvc!!.fragmentContainer.id, fragment!!, "FragmentEditActivity")
                if (fragmentManager.isStateSaved) {
                    transaction.commitAllowingStateLoss()
                } else {
                    transaction.commit()
                }
            }
        }
        
        // A dialog restored with the activity must report to this instance again
        UpdateSimilarDialog.findFragment(supportFragmentManager)?.listeners?.add(this)
        
        // The view navigates through the same fragment instance that the handlers below use.
        viewMvc?.fragmentNavigator = fragment
        setContentView(viewMvc?.rootView)
    }
    
    override fun onDone() {
        // Each press of done creates a new dialog, and this activity is added as its listener
        // before the commit so the selection comes back here.
        UpdateSimilarDialog().run {
            listeners.add(this@ActivityEditActivity)
            supportFragmentManager.commit {
                add(this@run, "FragmentUpdateSimilarActivities")
            }
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // A dialog that outlives this instance stops calling back into the destroyed activity.
        UpdateSimilarDialog.findFragment(supportFragmentManager)?.listeners?.remove(this)
        viewMvc?.listeners?.remove(this)
    }
    
    override fun onSelectionChanged(timetableElements: ArrayList<SimilarActivitiesAdapter.ActivityUpdate>?) {
        // Nothing is applied if there is no fragment, if it is detached (no context) or if its
        // view model is not an EditActivityViewModel.
        val fragment = this.fragment ?: return
        val context = fragment.context ?: return
        val viewModel = fragment.viewModel as? EditActivityViewModel ?: return
        GlobalScope.launch {
            // A null selection is applied as an empty list.
            fragment.applyChanges(context, viewModel, timetableElements ?: ArrayList())
        }
    }
    
    override fun onBackClicked() {
        onBackPressed()
    }
    
    override fun onDeleteClicked() {
        val fragment = this.fragment ?: return
        val context = fragment.context ?: return
        val viewModel = fragment.viewModel as? EditActivityViewModel ?: return
        // Without an original activity in the view model there is nothing to delete, so the call
        // returns.
        val activity = viewModel.originalActivity ?: return
        GlobalScope.launch {
            fragment.deleteActivityCoroutine(context, activity)
        }
    }
    
    override fun onBackPressed() {
        // Unsaved changes ask for confirmation first. Discarding finishes without setting a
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
