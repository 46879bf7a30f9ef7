/*
 * Hosts the screen for adding a timetable element, built from an AddActivityScreen view object
 * seeded with a start time and an hour taken from the launching intent. The activity listens to
 * that screen while started. Leaving through back or after an add goes through onBackPressed,
 * which asks for confirmation when the pager's current fragment reports unsaved changes.
 */
package com.melrotor.timetable.screens.timetable.edition.add

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import app.timetable.alarm.BaseActivity
import app.timetable.add.AddActivityScreen
import app.timetable.view.EditActivityHost
import app.timetable.view.CalendarUtils.hideKeyboard
import app.activity.editor.TimetableElementFragment
import app.view.factory.ViewHolderFactory
import com.melrotor.timetable.R
import java.util.Calendar

/**
 * This class is responsible for adding the new timetable element on demand
 */
class ActivityAddTimetableElement : BaseActivity(), AddActivityScreen.AddActivityListener, TimetableElementFragment.ElementEditListener {
    private lateinit var viewMvcAddNewTimetableElement: AddActivityScreen
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewFactory = ViewHolderFactory(layoutInflater)

        // falls back to the current time when no timestamp was passed
        val cal = Calendar.getInstance()
        cal.timeInMillis = intent.getLongExtra("intent_timestamp", cal.timeInMillis)
        // Without the hour extra, -1 is passed on to the screen unchanged.
        val hourOfDay = intent.getIntExtra("intent_hour_of_day", -1)
        viewMvcAddNewTimetableElement = AddActivityScreen(layoutInflater, null, viewFactory, cal, hourOfDay)
        setContentView(viewMvcAddNewTimetableElement.rootView)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing this activity from the screen's listeners stops the view object from calling
        // back into it after destruction.
        viewMvcAddNewTimetableElement.listeners.remove(this)
    }

    override fun onStart() {
        super.onStart()
        viewMvcAddNewTimetableElement.listeners.add(this)
    }

    fun dismissKeyboard() {
        hideKeyboard(this)
    }

    override fun onAdded() {
        // Routing through onBackPressed applies the unsaved-change check here too.
        onBackPressed()
    }

    override fun onBackPressed() {
        val fr: EditActivityHost? = viewMvcAddNewTimetableElement.pagerAdapter.currentFragment as? EditActivityHost
        if (fr != null && fr.hasUnsavedChanges()) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.discard_change))
            // Cancel only closes the dialog, while discard finishes the activity and drops the
            // edits.
            builder.setNegativeButton(android.R.string.cancel, null)
            builder.setPositiveButton(R.string.discard) { _: DialogInterface?, _: Int ->
                finish()
            }
            builder.show()
        } else finish()
    }

    override fun onDone() {}

    // A saved element closes the screen with RESULT_OK, so the timetable reloads.
    override fun finishWithResult(resultIntent: Intent) = runOnUiThread {
        setResult(RESULT_OK, resultIntent)
        finish()
    }
}
