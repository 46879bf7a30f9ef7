/*
 * Acts as the launch router: it opens the screen that fits the launch and then finishes itself. On
 * the first launch, the default-true "is_first_launch" preference routes to the terms-of-use
 * screen. Otherwise the "launched_for" extra picks the path. An edit request stacks an edit screen
 * on the timetable render screen, an add request stacks a creation screen on it, and anything else
 * opens the render screen alone. getRenderActivityIntent chooses which render screen to use from a
 * stored preference.
 */
package com.melrotor.timetable.screens

import android.content.Intent
import android.os.Bundle
import androidx.preference.PreferenceManager
import app.timetable.alarm.BaseActivity
import com.melrotor.timetable.screens.timetable.edition.add.ActivityAddTimetableElement
import com.melrotor.timetable.screens.timetable.edition.edit.activity.ActivityEditActivity
import com.melrotor.timetable.screens.timetable.edition.edit.cycle.ActivityEditCycle
import com.melrotor.timetable.screens.timetable.render.day_renderer.full.ActivityFullTimetableRender
import com.melrotor.timetable.screens.timetable.render.day_renderer.simple.ActivitySimpleTimetableRender
import com.melrotor.timetable.screens.timetable.render.week_renderer.ActivityWeekRender
import java.util.Calendar

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "is_first_launch", true))
            {
//                the app had never been launched, open the activity for displaying terms of use and privacy policy
                startActivity(
                    Intent(this, TermsOfUseAndPrivacyPolicyAcceptActivity::class.java)
                )
            }
        else
        {
            // Both screens are started together with startActivities, so Back from the edit page
            // lands on the render page instead of leaving the app.
            if (intent.getStringExtra("launched_for") == "action_open_activity")
            {
                val calendar = Calendar.getInstance()
                // Setting DAY_OF_WEEK moves the calendar within the current week and keeps today's
                // time. For example, a Wednesday with dayOfWeek 6 becomes Friday of the same week.
                calendar[Calendar.DAY_OF_WEEK] = intent.getIntExtra("dayOfWeek",DEFAULT_ZERO)

                val kindOfElement = intent.getStringExtra("kindOfElement") ?: ""
                val id = intent.getLongExtra("id", DEFAULT_ZERO.toLong())


                // A missing kindOfElement becomes "" above, so it reaches the else branch and
                // throws, just like an unknown value.
                val editIntent = when (kindOfElement) {
                    "activity" -> Intent(this, ActivityEditActivity::class.java)
                    "cycle_element" -> Intent(this, ActivityEditCycle::class.java)
                    else -> throw RuntimeException("ActivityEditActivityOfAnyKind.newIntent called with unknow kindOfElement : $kindOfElement")
                }
                editIntent.putExtra("intent_timetable_element_id", id )
//                we provide the day the required element is displayed for
                editIntent.putExtra("intent_launched_for_calendar", calendar)

                startActivities(
                    listOf(
                        getRenderActivityIntent(),
                        editIntent // the edition page is opened on top of the render activity, which back returns to
                    ).toTypedArray()
                )

                // Returning here skips the shared finish() at the end of onCreate, because this
                // branch has already finished.
                finish()
                return
            }
            else if (intent.getStringExtra("launched_for") == "action_add_new_activity")
            {
                // Unlike the edit path, this always finds an upcoming or current date. For
                // example, with today Wednesday (4) and day 6, two one-day steps land on Friday.
                // If day is today, the loop does not run at all.
                val day = intent.getIntExtra("dayOfWeek",DEFAULT_ZERO)
                val calendar = Calendar.getInstance()

                // move forward to the next occurrence of the requested day of week
                while (calendar[Calendar.DAY_OF_WEEK] != day)

                {
                    calendar.add(Calendar.DAY_OF_WEEK, 1)
                }

                // The hour comes from a fresh calendar, i.e. the current hour of day. The
                // timestamp above also keeps the current time of day, shifted by whole days only.
                val hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                val addIntent = Intent(this, ActivityAddTimetableElement::class.java)

//        pass the timestamp and the current hour of day to the creation activity
                addIntent.putExtra("intent_timestamp", calendar.timeInMillis)
                addIntent.putExtra("intent_hour_of_day", hourOfDay)



                startActivities(
                    listOf(
                        getRenderActivityIntent(),
                        addIntent // the creation page is opened on top of the render activity, which back returns to
                    ).toTypedArray()
                )
            }

            else {
                //        open the render activity
                startActivity(
                    getRenderActivityIntent()
                )
            }
        }

        // Reached by the first-launch, add and plain-render paths. The router never stays on the
        // back stack.
        finish()
    }

    /**
     * The preference "mainActivity" selects "view_name_simple" or "view_name_week". Any other
     * stored value, including the default "full", falls back to the full day render. Every choice
     * gets CLEAR_TOP and NEW_TASK, so an existing render instance is reused and the screens above
     * it are cleared.
     */
    fun getRenderActivityIntent(): Intent
    {
        val defaultView = PreferenceManager.getDefaultSharedPreferences(this).getString("mainActivity", "full")

        return when(defaultView)
        {
            "view_name_simple" -> {
                Intent(
                    this,
                    ActivitySimpleTimetableRender::class.java
                ).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }

            "view_name_week" ->{
                Intent(
                    this,
                    ActivityWeekRender::class.java
                ).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }

            else -> {
                Intent(
                    this,
                    ActivityFullTimetableRender::class.java
                ).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
        }
    }

    companion object {
        const val DEFAULT_ZERO = 0
    }
}
