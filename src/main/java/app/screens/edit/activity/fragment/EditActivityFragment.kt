/*
 * Edits an existing activity through an EditActivityViewModel shared with the host activity. The
 * first creation loads the activity in the background and later creations reuse the result. On
 * validation the fragment finishes unchanged, hands similar-element changes to the host through
 * onDone, or saves itself. saveActivity writes the entity, its tags and its week joins, and
 * applyChanges calls it before updating similar elements.
 */
package app.screens.edit.activity.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.activity.editor.TimetableElementFragment
import app.data.dao.Activity2
import app.state.DataLoadViewModel
import com.melrotor.timetable.database.TimetableDatabase
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EditActivityFragment : TimetableElementFragment()
{
    companion object
    {
        const val NO_VALUE = 0
    }

    override fun onInit()
    {
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View?
    {
        super.onCreateView(inflater, container, savedInstanceState)

        // Scoping the provider to the host activity keeps one view model across fragment
        // recreation.
        val editViewModel = activity?.let {
            ViewModelProvider(it).get(EditActivityViewModel::class.java)
        }
        viewModel = editViewModel
        editViewModel?.addListener(this)
        context?.let { applicationContext: Context ->
            val activityIdToLoad = arguments?.getLong(
                    "arg_activity_id") ?: -1L
            editViewModel?.let {
                // Locking on the view model makes the state check and the switch to LOADING a
                // single step, so two quick creations cannot both launch a load.
                synchronized(it) {
                    when (it.state) {
                        // A running load notifies the listener added above when it ends.
                        DataLoadViewModel.LoadState.LOADING -> {
                            // NOP
                        }
                        DataLoadViewModel.LoadState.LOADED -> {
                            // Data already loaded is replayed to the newly registered listener.
                            it.notifyDataLoaded()
                        }
                        else -> {
                            it.state =
                                    DataLoadViewModel.LoadState.LOADING
                            // GlobalScope is not tied to the fragment, so the load keeps running
                            // across recreation and lands in the shared view model.
                            GlobalScope.launch {
                                loadActivity(
                                        it,
                                        applicationContext,
                                        activityIdToLoad)
                            }
                        }
                    }
                }
            }
        }

        return viewMvc?.getRootView()
    }

    override fun onResume()
    {
        super.onResume()
    }

    /**
     * Invalid input scrolls to the tag view. A model without changes goes straight to
     * the host without saving here.
     */
    override fun validate()
    {
        if (validateInput())
        {
            val currentViewModel = viewModel
            if (currentViewModel != null && currentViewModel.hasChanges())
            {
                if (currentViewModel is EditActivityViewModel)
                {
                    val originalActivity = currentViewModel.originalActivity
                    if (originalActivity != null)
                    {
                        // The copy holds the stored field values and a fresh tag list, so
                        // hasChanged compares the current edits against the original.
                        val editedElement = Activity2(
                                strDaysOfWeek = originalActivity.strDaysOfWeek,
                                label = originalActivity.label,
                                room = originalActivity.room,
                                periodIndex = originalActivity.periodIndex,
                                startHour = originalActivity.startHour,
                                startMinute = originalActivity.startMinute,
                                duration = originalActivity.duration,
                                reminderEnabled = originalActivity.reminderEnabled,
                                reminderOffset = originalActivity.reminderOffset,
                                reminderAlarm = originalActivity.reminderAlarm,
                                reminderRepeat = originalActivity.reminderRepeat,
                                reminderFlag = originalActivity.reminderFlag,
                                enabled = originalActivity.enabled)
                        editedElement.tags = ArrayList(originalActivity.tags ?: ArrayList())

                        // The host's onDone runs only when the activity itself changed and at
                        // least one similar element also reports a change. Otherwise the edit is
                        // saved here and the screen finishes.
                        if (currentViewModel.hasChanged(editedElement) &&
                                currentViewModel.similarActivities.any { element ->
                                    currentViewModel.hasChanged(element)
                                })
                        {
                            (resultCallback as? TimetableElementFragment.ElementEditListener)?.onDone()
                        }
                        else
                        {
                            // saveActivity calls the database directly, so it runs in a coroutine
                            // rather than on the caller's thread.
                            GlobalScope.launch {
                                saveActivity()
                                resultCallback?.finishWithResult(Intent())
                            }
                        }
                    }
                    else
                    {
                        // Changes require loadActivity to have set originalActivity first.
                        throw Exception("originalActivity not set !")
                    }
                }
            }
            else
            {
                resultCallback?.finishWithResult(Intent())
            }
        }
        else
        {
            viewMvc?.scrollToTagView()
        }
    }

    /**
     * Writes the view model back as an entity under the original id, stores its tags, then
     * rebuilds its week joins. Nothing happens without a context, an EditActivityViewModel or a
     * loaded originalActivity.
     */
    fun saveActivity()
    {
        context?.let { applicationContext: Context ->
            (viewModel as? EditActivityViewModel)?.let {
                val originalActivity = it.originalActivity
                if (originalActivity != null)
                {
                    val timetableDatabase =
                            TimetableDatabase.getInstance(applicationContext)
                    val updatedActivity = it.toEntity()
                    // Reusing the loaded id makes the update target the row that was loaded.
                    updatedActivity.id = originalActivity.id
                    timetableDatabase.activityDao().update(updatedActivity)
                    updatedActivity.saveToDatabase(timetableDatabase, it.tags)
                    val activityId = updatedActivity.id
                    // Removing the old week joins and inserting the new ones share one
                    // transaction, so the week set is replaced as a whole.
                    timetableDatabase.runInTransaction {
                        timetableDatabase.weekActivityDao()
                                .deleteWeekActivityJoins(activityId)
                        saveWeekEntries(
                                timetableDatabase,
                                activityId)
                        timetableDatabase.updateTimestampDao()
                                .updateTimestamp()
                    }
                }
            }
        }
    }
}
