/*
 * Page of the add screen that creates one activity. On first display it asks the
 * DataPresenceChecker view model to refresh weeks for the given day and hour, at most once at a
 * time, and registers itself for the result. On validation it writes the activity, its tags, its
 * week entries and the update timestamp in the background, then returns a result to the caller.
 */
package app.week.refresh

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.activity.editor.TimetableElementFragment
import app.state.DataLoadViewModel
import com.melrotor.timetable.database.TimetableDatabase
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Calendar

/**
 * The "simple" page of the add screen: a new activity on the given day of week, starting at the
 * given hour.
 */
class WeekRefreshFragment : TimetableElementFragment() {

    /**
     * The listener is added before the state is read, so a refresh that finishes later still
     * reaches this fragment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val model = ViewModelProvider(this).get(DataPresenceChecker::class.java)
        viewModel = model
        model.addListener(this)
        context?.applicationContext?.let { applicationContext: Context ->
            val dayOfWeek = arguments?.getInt("arg_day_of_week") ?: Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
            // Bundle.getInt gives 0 for a missing key, so this fallback and the Calendar one above
            // apply only when there are no arguments at all.
            val hourOfDay = arguments?.getInt("arg_hour_of_day") ?: 0
            // The check and the switch to LOADING happen under one lock, so two views created
            // together start only one refresh.
            synchronized(model) {
                when (model.state) {
                    // A refresh is already running; the listener added above gets its result.
                    DataLoadViewModel.LoadState.LOADING -> {}
                    DataLoadViewModel.LoadState.LOADED -> model.notifyDataLoaded()
                    else -> {
                        // LOADING is set before the launch so a later call takes the branch above
                        // instead of starting a second refresh.
                        model.state = DataLoadViewModel.LoadState.LOADING
                        GlobalScope.launch { model.refreshWeeks(applicationContext, dayOfWeek, hourOfDay) }
                    }
                }
            }
        }
        return viewMvc?.getRootView()
    }

    // Stores the new activity with its tags and weeks, then closes the add screen.
    override fun validate() {
        // Invalid input saves nothing and scrolls to the tag field.
        if (!validateInput()) {
            viewMvc?.scrollToTagView()
            return
        }
        val applicationContext = context?.applicationContext ?: return
        val model = viewModel ?: return
        GlobalScope.launch {
            val database = TimetableDatabase.getInstance(applicationContext)
            val activity = model.toEntity()
            // The generated row id is stored on the entity before tags and weeks are saved, so
            // those rows point at it.
            activity.id = database.activityDao().insert(activity)
            activity.saveToDatabase(database, model.tags)
            // The week entries and the timestamp bump are committed together or not at all.
            database.runInTransaction {
                saveWeekEntries(database, activity.id)
                database.updateTimestampDao().updateTimestamp()
            }
            resultCallback?.finishWithResult(Intent())
        }
    }
}
