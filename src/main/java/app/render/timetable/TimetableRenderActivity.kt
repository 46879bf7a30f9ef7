/*
 * Base screen for the timetable render views that wires up the navigation drawer, the action-bar
 * homework button and a week-change broadcast. Drawer choices start other screens. Switching
 * between the full, week and simple renderers finishes the current screen, so renderers replace
 * each other instead of stacking. A receiver registered in onCreate and unregistered in onDestroy
 * sets weeksHaveBeenChanged for subclasses to read. The homework bubble is refreshed when the menu
 * is inflated and on every resume: homework loads on a background thread, and the bubble is tinted
 * on the main thread.
 */
package app.render.timetable

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.sqlite.db.SupportSQLiteDatabase
import app.data.preference.Homework
import app.timetable.alarm.BaseActivity
import app.timetable.view.CalendarUtils
import app.util.setDebouncedClickListener
import com.melrotor.timetable.R
import com.melrotor.timetable.TimetableApplication
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.screens.AboutActivity
import com.melrotor.timetable.screens.ContributeActivity
import com.melrotor.timetable.screens.ProductivityToolsActivity
import com.melrotor.timetable.screens.export_import.ImportExportActivity
import com.melrotor.timetable.screens.homeworklist.HomeworkListActivity
import com.melrotor.timetable.screens.printable.configuration.ActivityPrintableConfiguration
import com.melrotor.timetable.screens.stats.StatsActivity
import com.melrotor.timetable.screens.timetable.render.day_renderer.full.ActivityFullTimetableRender
import com.melrotor.timetable.screens.timetable.render.day_renderer.simple.ActivitySimpleTimetableRender
import com.melrotor.timetable.screens.timetable.render.week_renderer.ActivityWeekRender
import com.melrotor.timetable.screens.week.list.ActivityWeekList
import com.android.billingclient.api.BillingClient
import com.google.android.material.navigation.NavigationView
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

abstract class TimetableRenderActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {


    /**
     * Set to true by the week-change receiver; nothing in this class reads or resets it, so it
     * stays true for the rest of the activity's life unless a subclass clears it.
     */
    protected var weeksHaveBeenChanged = false
    /**
     * Holds the homework menu item once the options menu exists; while it is null,
     * updateHomeworkBubbleStatus does nothing.
     */
    private var homeworkItem: MenuItem? = null


    /**
     * Handles each drawer entry and then closes the drawer; ids not listed here fall through and
     * only close it.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_productivity_tools -> {
                startActivity(
                    Intent(
                        this,
                        ProductivityToolsActivity::class.java
                    )
                )
            }
            R.id.nav_stats -> {
                startActivity(
                    Intent(
                        this,
                        StatsActivity::class.java
                    )
                )
            }
            R.id.nav_week -> {
                // The week list opens on top without finishing this screen, so Back returns here;
                // the type check skips relaunching it when it is already shown.
                if (this !is ActivityWeekList) {
                    startActivity(
                        Intent(
                            this,
                            ActivityWeekList::class.java
                        )
                    )

                }
            }
            R.id.nav_full_view -> {
                // Renderer switches finish the current screen after starting the new one; picking
                // the view already shown does nothing but close the drawer.
                if (this !is ActivityFullTimetableRender) {
                    startActivity(
                        Intent(
                            this,
                            ActivityFullTimetableRender::class.java
                        )
                    )
                    finish()
                }
            }
            R.id.nav_week_view -> {
                if (this !is ActivityWeekRender) {
                    startActivity(
                        Intent(
                            this,
                            ActivityWeekRender::class.java
                        )
                    )
                    finish()
                }
            }
            R.id.nav_simple_view -> {
                if (this !is ActivitySimpleTimetableRender) {
                    startActivity(
                        Intent(
                            this,
                            ActivitySimpleTimetableRender::class.java
                        )
                    )
                    finish()
                }
            }
            R.id.nav_import_export -> {
                startActivity(
                    Intent(
                        this,
                        ImportExportActivity::class.java
                    )
                )
            }

            R.id.nav_rate_the_app -> {
                CalendarUtils.rateApp(this@TimetableRenderActivity)
            }
            R.id.nav_share_the_app -> {
                // Plain-text share whose subject is the app name and whose body holds the app name
                // plus a store link for this package, offered through a chooser titled share_via.
                val i = Intent(Intent.ACTION_SEND)
                i.type = "text/plain"
                val appName = getString(R.string.app_name)
                i.putExtra(Intent.EXTRA_SUBJECT, appName)
                val body = getString(R.string.share_body, appName,
                    "https://play.google.com/store/apps/details?id=" + packageName)
                i.putExtra(Intent.EXTRA_TEXT, body)
                startActivity(Intent.createChooser(i, getString(R.string.share_via)))
            }
            R.id.nav_feedback -> {
                CalendarUtils.sendFeedback(this@TimetableRenderActivity)
            }
            R.id.nav_homework -> {
                startActivity(Intent(this, HomeworkListActivity::class.java))
            }
            R.id.nav_generate_printable -> {
                startActivity(Intent(this, ActivityPrintableConfiguration::class.java))
            }
            R.id.nav_contribute -> {
                startActivity(Intent(this, ContributeActivity::class.java))
            }
            R.id.nav_about -> {
                startActivity(Intent(this, AboutActivity::class.java))
            }
            R.id.nav_debug_create_base -> {
            }
            R.id.nav_debug_reset_premium -> {
                // Debug reset: marks premium as not owned locally, then consumes every in-app
                // purchase whose JSON productId is in_app_premium, so it can be bought again; each
                // consume runs in its own coroutine on the default dispatcher.
                val si = application as TimetableApplication
                si.let {
                    val premiumChecker = it.premiumChecker
                    premiumChecker.apply {
                        this.premiumOwned = false
                        val purchase = this.billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                        // A null purchase list becomes empty, so nothing is consumed.
                        val subs = purchase.purchasesList.orEmpty()
                        val validSubs = subs.filter {
                            JSONObject(it.originalJson).optString("productId") == "in_app_premium"
                        }
                        validSubs.forEach {
                            GlobalScope.launch {
                                consumePurchase(it)
                            }

                        }
                    }
                }

            }
            R.id.nav_debug_migrate -> {

                // Debug entry that runs the database migration directly on the writable database
                // obtained from the helper.
                val inst = TimetableDatabase.getInstance(this)
                val db: SupportSQLiteDatabase =  inst.openHelper.writableDatabase
                db.let {
                    TimetableDatabase.migrate(it)
                }
            }
        }
        // The drawer closes for every id, matched or not; returning true marks the item as
        // selected.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The receiver field is initialised when the object is constructed, before onCreate, so it
        // is ready here; it stays registered until onDestroy.
        registerReceiver(
            receiverWeekChange, IntentFilter(
                "com.example.timetable.screens.week.intent_filter_weeks_have_been_changed"
            )
        )
    }


    /**
     * Only records that a change happened; the intent's contents are ignored.
     */
    private val receiverWeekChange = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            weeksHaveBeenChanged = true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.timetable_render_activity_menu, menu)
        // Kept so that updateHomeworkBubbleStatus can reach the action view later, for example
        // from onResume.
        homeworkItem = menu.findItem(R.id.menu_item_homework)
        homeworkItem?.actionView?.findViewById<View>(R.id.button_homework)?.let {
            // The item uses a custom action view, so the click handler is set on its inner button
            // through the debounced listener helper and opens the homework list.
            it.setDebouncedClickListener({
                            startActivity(Intent(this, HomeworkListActivity::class.java))
                        })
        }
        // Called here as well as in onResume, because on the first resume the menu may not be
        // inflated yet and homeworkItem is still null.
        updateHomeworkBubbleStatus()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // unregisterReceiver throws if the receiver is not registered; the error is only logged,
        // so destruction continues.
        try {
            unregisterReceiver(receiverWeekChange)
        } catch (e: Exception) {
            Log.e("a", "can't remove receiverWeekChange : $e")
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every return to this screen, so homework added or completed elsewhere
        // updates the bubble.
        updateHomeworkBubbleStatus()
    }


    @SuppressLint("CheckResult")
    private fun updateHomeworkBubbleStatus() {
        // Resolves to null, and does no work, until the menu is inflated and its action view
        // contains the bubble.
        homeworkItem?.actionView?.findViewById<AppCompatImageView>(
            R.id.homework_bubble_indicator
        )?.let { bubbleView ->

            bubbleView.visibility = View.GONE
            // The bubble is hidden first and shown again only if a due item is found; the query
            // and the classification both run on the IO scheduler, and only the final view change
            // moves to the main thread.
            Single.fromCallable<List<Homework>> {
                val applicationContext = this.applicationContext
                TimetableDatabase.getInstance(applicationContext).homeworkDao().getActiveHomework()
            }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(Consumer {
                    // Midnight today is the reference, so the distance counts calendar days rather
                    // than hours left.
                    val nowAtStartOfDay = Calendar.getInstance().apply {
                        CalendarUtils.resetToStartOfDay(this)
                        set(Calendar.HOUR_OF_DAY, 0)
                    }
                    val urgentItems = mutableListOf<Homework>()
                    val normalItems = mutableListOf<Homework>()
                    it.forEach { homework ->
                        val calendar = Calendar.getInstance()
                        calendar.time = homework.dueDate

                        // Days to the due day, even across a year change. Today day 100 with due day 102
                        // gives 2; overdue items give negative values.
                        // Rounding absorbs a daylight-saving hour.
                        CalendarUtils.resetToStartOfDay(calendar)
                        // For example, a 23-hour gap across a spring-forward night gives about
                        // 0.96, which rounds to 1.
                        val distance = Math.round((calendar.timeInMillis - nowAtStartOfDay.timeInMillis) / 86_400_000.0)
                        when {
                            // There is no lower bound, so overdue items with a negative distance
                            // also count as urgent: yesterday gives -1, today 0 and tomorrow 1.
                            distance <= 1 -> {
                                // within next day
                                urgentItems += homework
                            }
                            // Two or three days out counts as normal; anything later goes into
                            // neither list and does not affect the bubble.
                            distance <= 3 -> {
                                normalItems += homework
                            }
                        }
                    }

                    // View changes run on the main thread; red takes priority over orange, and if
                    // both lists are empty the bubble stays hidden.
                    GlobalScope.launch(Dispatchers.Main) {
                            when {
                                urgentItems.size > 0 -> {
                                    bubbleView.visibility = View.VISIBLE
                                    bubbleView.drawable.setTint(ContextCompat.getColor(this@TimetableRenderActivity, R.color.bubble_red))
                                }
                                normalItems.size > 0 -> {
                                    bubbleView.visibility = View.VISIBLE
                                    bubbleView.drawable.setTint(ContextCompat.getColor(this@TimetableRenderActivity, R.color.bubble_orange))
                                }
                            }
                        }
                })
        }
    }
}
