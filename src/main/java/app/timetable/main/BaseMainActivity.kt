/*
 * Provides the shared behaviour of the main timetable screen. It creates the view model in
 * onCreate, launches the add and edit screens for a result, and on return either refreshes the
 * model or offers an undo snackbar for a deleted element. A local broadcast receiver, registered
 * in onCreate and removed in onDestroy, refreshes the model when reminders are toggled. onResume
 * decides whether to show a feedback prompt from counters kept in default shared preferences. It
 * also refreshes the view after long inactivity or when the model asks for it, and views are
 * looked up through a lazily filled cache.
 */
package app.timetable.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.text.format.DateUtils
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.RelativeLayout
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager
import app.data.dao.Activity2
import app.element.TimetableElement
import app.feedback.FeedbackSnackbar
import app.render.timetable.TimetableRenderActivity
import app.state.Persistable
import app.util.BackgroundExecutor
import com.melrotor.timetable.R
import com.melrotor.timetable.TimetableApplication
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.screens.timetable.edition.add.ActivityAddTimetableElement
import com.melrotor.timetable.screens.timetable.edition.edit.activity.ActivityEditActivity
import com.melrotor.timetable.screens.timetable.edition.edit.cycle.ActivityEditCycle
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import java.util.Calendar
import unnamed.ThemeSwitchToggle

abstract class BaseMainActivity : TimetableRenderActivity() {

    companion object {
        /**
         * onActivityResult uses these codes to tell which screen returned; only the edit code can
         * carry a deletion result.
         */
        private const val RC_EDIT_TIMETABLE_ELEMENT_FROM_FULLSCREEN_RENDER = 1002

        private const val RC_ADD_TIMETABLE_ELEMENT_FROM_FULLSCREEN_RENDER = 1001
    }

    /**
     * Stays null until onCreate stores the result of createViewModel; every use goes through a
     * null-checked call.
     */
    var viewModel: MainViewModel? = null

    /**
     * Not assigned in this class; onActivityResult throws when a deletion result arrives while it
     * is still null.
     */
    protected var viewMvc: MainViewMvc? = null

    /**
     * True from the moment the undo snackbar is shown until it is dismissed. While it is true,
     * onResume skips the whole feedback check, so the opening counter does not advance.
     */
    var aDeletableJustBeenDeleted: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The receiver field already exists here because property initialisers run at
        // construction. It reaches viewModel through a null-checked call, so a broadcast arriving
        // before the assignment below does nothing.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            receiverRemindersActivateOrDisabled,
            IntentFilter("INTENT_ACTION_REMINDERS_ACTIVATE_OR_DISABLED")
        )

        // The first refresh passes false as its second argument, unlike the true used after
        // results, broadcasts and undo.
        viewModel = createViewModel()?.apply {
            refresh(this@BaseMainActivity, false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_EDIT_TIMETABLE_ELEMENT_FROM_FULLSCREEN_RENDER && resultCode == RESULT_OK) {
            if (data != null) {
                // When an edit ends in a deletion, the removed item comes back as this Persistable
                // extra; without the extra, only the refresh further down runs.
                data.getParcelableExtra<Persistable>("extra_deletable")?.let { deletable ->
                    aDeletableJustBeenDeleted = true
                    val snackBar: Snackbar = (viewMvc?.snackBarContainer
                        ?: throw RuntimeException("ActivityFullTimetableRender : getSnackBarContainer returned null")).run {
                        Snackbar.make(this, getString(R.string.x_removed, deletable.getDisplayName(this@BaseMainActivity)), Snackbar.LENGTH_LONG)
                    }
                    // Undo restores the item through UndoDeleteListener on the background
                    // executor.
                    snackBar.setAction(R.string.undo, UndoDeleteListener(this, deletable, this))
                    snackBar.addCallback(object : Snackbar.Callback() {
                        // Runs on every dismissal, whatever the event value. It writes the item
                        // back off the main thread only when isEditable is true, then clears the
                        // flag so the next onResume checks feedback again.
                        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                            BackgroundExecutor.executor.execute {
                                if (deletable.isEditable) {
                                    deletable.saveTo(TimetableDatabase.getInstance(this@BaseMainActivity))
                                }
                            }
                            aDeletableJustBeenDeleted = false
                        }
                    })
                    snackBar.show()
                }
            }
        }

        // This also runs after the deletion branch, so a deletion result both shows the snackbar
        // and refreshes the model.
        if (requestCode == RC_EDIT_TIMETABLE_ELEMENT_FROM_FULLSCREEN_RENDER || requestCode == RC_ADD_TIMETABLE_ELEMENT_FROM_FULLSCREEN_RENDER) {
            if (resultCode == RESULT_OK) {
                viewModel?.refresh(this, true)
            }
        }
    }

    /**
     * Property initialisers run when the activity is constructed, so this receiver exists before
     * onCreate registers it.
     */
    private val receiverRemindersActivateOrDisabled: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            viewModel?.refresh(this@BaseMainActivity, true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Any exception from unregistering is swallowed, so onDestroy still completes.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverRemindersActivateOrDisabled)
        } catch (ignore: Exception) {
        }
    }

    /**
     * Subclasses build the model here; a null result turns every viewModel call in this class into
     * a no-op.
     */
    abstract fun createViewModel(): MainViewModel?

    private var lastUsageTimestamp: Long = System.currentTimeMillis()
    /**
     * Both timestamps start at construction time; onPause and onResume then update them to measure
     * the time since the screen was last really used.
     */
    private var resumedAtTimestamp: Long = System.currentTimeMillis()

    override fun onPause() {
        super.onPause()
        val now: Long = System.currentTimeMillis()
        // Only a pause that comes more than one second after resuming counts as use. A resume
        // followed by a pause 400 ms later keeps the older timestamp, so the three-hour check in
        // onResume still measures from the earlier use.
        if (now - resumedAtTimestamp > 1000) {
            lastUsageTimestamp = now
        }
    }

    override fun onResume() {
        super.onResume()

        if (!aDeletableJustBeenDeleted) {
            /* request feedback */
            val sp = PreferenceManager.getDefaultSharedPreferences(this)
            val now: Long = System.currentTimeMillis()
            // An opening counts only when at least three hours have passed since the last counted
            // one. A resume two hours after the stored timestamp yields false and changes no
            // preference.
            val shouldRequestFeedback: Boolean = if (now - sp.getLong("shared_preferences_app_last_opening_timestamp", 0L) < DateUtils.HOUR_IN_MILLIS * 3) {
                false
            } else {
                sp.edit().putLong("shared_preferences_app_last_opening_timestamp", now).apply()
                val appOpenedCounter = sp.getInt("shared_preferences_app_opening_counter", 0) + 1
                // Example: a stored counter of 13 becomes 14 here. If the first-opening timestamp
                // is still -1, it is recorded now and no feedback is requested, so the three-day
                // wait starts at the fourteenth counted opening, not the first.
                val requestFeedback: Boolean = if (appOpenedCounter >= 14) {
                    val firstOpeningTimestamp = sp.getLong("shared_preferences_app_first_opening_ever_timestamp", -1L)
                    val checkTimestamp: Long = System.currentTimeMillis()
                    if (firstOpeningTimestamp == -1L) {
                        sp.edit().putLong("shared_preferences_app_first_opening_ever_timestamp", checkTimestamp).apply()
                        false
                    } else {
                        if (checkTimestamp - firstOpeningTimestamp < DateUtils.DAY_IN_MILLIS * 3) {
                            false
                        } else {
                            val lastFeebackRequest = sp.getLong("shared_preferences_last_feedback_request_timestamp", -1L)
                            // Feedback is requested when there was no earlier request or the last
                            // one was more than two weeks ago. A request made 10 days ago gives
                            // false, and the counter keeps growing.
                            if (lastFeebackRequest == -1L || lastFeebackRequest != -1L && checkTimestamp - lastFeebackRequest > DateUtils.WEEK_IN_MILLIS * 2) {
                                true
                            } else {
                                false
                            }
                        }
                    }
                } else {
                    false
                }
                // A request resets the opening counter and two other counters to 0 and records the
                // time, so the next request needs another 14 counted openings and a two-week gap.
                if (requestFeedback) {
                    sp.edit()
                        .putLong("shared_preferences_last_feedback_request_timestamp", System.currentTimeMillis())
                        .putInt("shared_preferences_key_activity_counter", 0)
                        .putInt("shared_preferences_app_opening_counter", 0)
                        .putInt("shared_preferences_validated_homework_counter", 0)
                        .apply()
                } else {
                    sp.edit().putInt("shared_preferences_app_opening_counter", appOpenedCounter).apply()
                }
                requestFeedback
            }
            if (shouldRequestFeedback) {
                // The cast requires top_container to be a RelativeLayout; a null result from
                // findCachedView makes the cast throw.
                FeedbackSnackbar.show(findCachedView(R.id.top_container) as RelativeLayout)
            }
        }

        resumedAtTimestamp = System.currentTimeMillis()
        val vm = viewModel
        // && binds tighter than ||, so the three-hour inactivity test alone triggers a refresh,
        // even when the model is null.
        if (vm != null && vm.needsRefresh || System.currentTimeMillis() - lastUsageTimestamp > DateUtils.HOUR_IN_MILLIS * 3) {
            (findCachedView(R.id.pager) as ViewPager).post {
                viewMvc?.refreshOnResume(this@BaseMainActivity)
                viewModel?.needsRefresh = false
            }
        }

        // weeksHaveBeenChanged is inherited from the parent class; it is cleared after one refresh
        // so later resumes do not repeat it.
        if (weeksHaveBeenChanged) {
            viewModel?.refresh(this, true)
            weeksHaveBeenChanged = false
        }
    }

    /**
     * Activity2 elements open the activity editor; every other element type opens the cycle
     * editor.
     */
    fun showEditElementScreen(calendarLaunchedFor: Calendar, timetableElement: TimetableElement) {
        val intent = when (timetableElement) {
            is Activity2 -> Intent(this, ActivityEditActivity::class.java)
            else -> Intent(this, ActivityEditCycle::class.java)
        }
        intent.let {
            // The element's lastAlarmTimestamp is sent under the id extra, together with the
            // calendar the render was showing.
            it.putExtra("intent_timetable_element_id", timetableElement.lastAlarmTimestamp)
            it.putExtra("intent_launched_for_calendar", calendarLaunchedFor)
        }
        startActivityForResult(intent, RC_EDIT_TIMETABLE_ELEMENT_FROM_FULLSCREEN_RENDER)
    }

    /**
     * Stores the screen name under the mainActivity key in default shared preferences, written
     * asynchronously by apply.
     */
    protected fun saveCurrentScreen(name: String) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("mainActivity", name).apply()
    }

    protected fun setupNavigationDrawer() {
        // The two zeros are passed as the toggle's open and close description string resources.
        val toggle = ActionBarDrawerToggle(
            this,
            findCachedView(R.id.drawer_layout) as DrawerLayout,
            findCachedView(R.id.toolbar) as Toolbar,
            0,
            0
        )

        (findCachedView(R.id.drawer_layout) as DrawerLayout).addDrawerListener(toggle)
        // syncState matches the toolbar indicator to whether the drawer is currently open or
        // closed.
        toggle.syncState()
        (findCachedView(R.id.navigation_view) as NavigationView).setNavigationItemSelectedListener(this)

        // The dark-theme switch and the debug item are set up only when the reminders menu item
        // exists.
        getReminderMenuItem()?.let { item ->
            (item.actionView.findViewById<View>(R.id.switch_reminder) as CompoundButton)
                .run {
                    // Each switch starts from the stored setting. Both listeners receive index 0
                    // for the reminders switch and index 1 for the dark-theme switch.
                    isChecked = TimetableApplication.isRemindersEnabled(this@BaseMainActivity)
                    item.setOnMenuItemClickListener(ThemeSwitchToggle(0, this))
                    setOnCheckedChangeListener(CheckedChangeHandler(0, this@BaseMainActivity))
                }

            (findCachedView(R.id.navigation_view) as NavigationView).menu.findItem(R.id.nav_dark_theme).let { item ->
                (item.actionView.findViewById<View>(R.id.switch_use_dark_theme) as CompoundButton)
                    .run {
                        isChecked = TimetableApplication.isDarkThemeEnabled(this@BaseMainActivity)
                        item.setOnMenuItemClickListener(ThemeSwitchToggle(1, this))
                        setOnCheckedChangeListener(CheckedChangeHandler(1, this@BaseMainActivity))
                    }
            }

            // Debuggable builds make the nav_debug_reset_premium item visible.
            if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
                (findCachedView(R.id.navigation_view) as NavigationView?)?.menu?.findItem(R.id.nav_debug_reset_premium)?.run {
                    isVisible = true
                }
            }
        }
    }

    private fun getReminderMenuItem(): MenuItem? =
        (findCachedView(R.id.navigation_view) as NavigationView).menu.findItem(R.id.nav_reminders)

    fun showAddElementScreen(calendar: Calendar, hour: Int) {
        startAddElementActivity(calendar, hour)
    }

    /**
     * Sends the calendar as epoch milliseconds and the hour as a separate extra. The screen
     * returns under the add request code, so RESULT_OK triggers a model refresh.
     */
    protected fun startAddElementActivity(calendar: Calendar, hour: Int) {
        val intent = Intent(this, ActivityAddTimetableElement::class.java)
        intent.let {
            it.putExtra("intent_timestamp", calendar.timeInMillis)
            it.putExtra("intent_hour_of_day", hour)
        }
        startActivityForResult(intent, RC_ADD_TIMETABLE_ELEMENT_FROM_FULLSCREEN_RENDER)
    }

    /* View cache */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The map is created on first use. A null lookup is stored but still counts as a miss, so
     * later calls try findViewById again. Found views are never evicted while this activity
     * instance lives.
     */
    fun findCachedView(key: Int): View? {
        if (this.viewCache == null) this.viewCache = HashMap()
        var v: View? = this.viewCache!![key]
        if (v == null) {
            v = findViewById(key)
            this.viewCache!![key] = v
        }
        return v
    }
}
