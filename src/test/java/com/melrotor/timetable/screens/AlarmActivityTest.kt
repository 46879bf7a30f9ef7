/*
 * Checks the alarm screen that a reminder with an alarm opens. Dragging its icon onto snooze or
 * dismiss, or tapping snooze on the notification, closes the screen, stops PlayAlarmService and
 * clears the notification. Only snooze sets a reshow alarm, which brings the screen and
 * notification back. Alarms, notifications and started services are read from Robolectric's
 * shadows.
 */
package com.melrotor.timetable.screens

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import app.data.dao.Activity2
import app.util.reminder.ReminderNotifier
import com.melrotor.timetable.R
import com.melrotor.timetable.resetProcessState
import com.melrotor.timetable.service.PlayAlarmService
import com.melrotor.timetable.startedApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.DragEventBuilder
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AlarmActivityTest {

    @After
    fun tearDown() = resetProcessState()

    private val element = Activity2(7, "2", "Maths", "B12", 3, 10, 0, 60, reminderEnabled = true, reminderOffset = 15, reminderAlarm = true)

    /** Shows the element's alarm as the fired reminder does and opens the screen it starts. */
    private fun ring(app: Context): ActivityController<AlarmActivity> {
        ReminderNotifier.showTimetableElementNotification(app, element)
        // The alarm screen is started from the application context, so the started intent is read
        // from the application's shadow.
        val screen = shadowOf(app as android.app.Application).nextStartedActivity
        assertEquals(AlarmActivity::class.java.name, screen.component!!.className)
        return Robolectric.buildActivity(AlarmActivity::class.java, screen).setup()
    }

    /** Touches the alarm icon and drags it to x, then lets go. */
    private fun drag(activity: AlarmActivity, x: (AlarmActivity) -> Float) {
        val icon = activity.findViewById<View>(R.id.image_view_alarm)
        // The touch goes to the icon at its centre; the drag events then go to the top container.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, icon.width / 2f, icon.height / 2f, 0))
        val container = activity.findViewById<View>(R.id.top_container)
        val y = icon.top + icon.height / 2f
        // STARTED comes at the icon's centre, then LOCATION and ENDED at the target x, all at the
        // icon's vertical centre. x is a function so that it is read from the laid-out activity.
        for ((action, at) in listOf(DragEvent.ACTION_DRAG_STARTED to icon.left + icon.width / 2f,
                DragEvent.ACTION_DRAG_LOCATION to x(activity), DragEvent.ACTION_DRAG_ENDED to x(activity))) {
            container.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(at).setY(y).build())
        }
    }

    /**
     * Only the alarms whose pending intent carries the reshow-after-snooze action count.
     */
    private fun reshows(app: Context) = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
            .filter { shadowOf(it.operation).savedIntent.action == "action_reshow_alarm_after_snooze_for_timetable_element" }

    private fun notifications(app: Context) = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun draggingToSnoozeClosesTheAlarmAndRingsAgainTenMinutesLater() {
        val app = startedApp()
        val controller = ring(app)
        // The drop lands one pixel inside the snooze icon's right edge.
        drag(controller.get()) { it.findViewById<View>(R.id.image_view_snooze).right - 1f }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        Thread.sleep(1500)
        // Both the looper clock and the wall clock are moved on before the checks.
        ShadowLooper.idleMainLooper()

        assertTrue(controller.get().isFinishing)
        val reshow = reshows(app).single()
        // The snooze is ten minutes, 600000 ms from when it was set. With at least 1.5 s elapsed
        // since then, the gap now is a little under that, which the 540000 to 600000 range allows.
        assertTrue(reshow.triggerAtTime - System.currentTimeMillis() in 9 * 60_000L..10 * 60_000L)
        controller.pause().stop().destroy()
        assertEquals(PlayAlarmService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertTrue(notifications(app).isEmpty())

        // Firing the saved alarm delivers its pending intent, which is expected to start the alarm
        // screen and post one notification again.
        shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).fireAlarm(reshow)
        ShadowLooper.idleMainLooper()
        assertEquals(AlarmActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(1, notifications(app).size)
    }

    @Test
    fun draggingToDismissStopsTheSoundAndClosesTheAlarm() {
        val app = startedApp()
        val controller = ring(app)
        // The drop lands one pixel inside the dismiss icon's left edge.
        drag(controller.get()) { it.findViewById<View>(R.id.image_view_remove_alarm).left + 1f }
        ShadowLooper.idleMainLooper()

        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
        assertEquals(PlayAlarmService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertTrue(notifications(app).isEmpty())
        // Dismiss sets no reshow alarm, unlike snooze.
        assertTrue(reshows(app).isEmpty())
    }

    @Test
    fun snoozeOnTheNotificationClosesTheOpenAlarmScreen() {
        val app = startedApp()
        val controller = ring(app)
        // The notification's custom view is inflated into a throwaway FrameLayout so its snooze
        // button can be clicked.
        val buttons = notifications(app).single().contentView.apply(app, FrameLayout(app))
        buttons.findViewById<View>(R.id.button_snooze).performClick()
        ShadowLooper.idleMainLooper()

        assertTrue(controller.get().isFinishing)
        assertEquals(PlayAlarmService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertTrue(notifications(app).isEmpty())
        assertEquals(1, reshows(app).size)
    }

    @Test
    fun twoElementsSnoozedFromTheirNotificationsRingAgainEachWithItsOwnSnooze() {
        val app = startedApp()
        val snooze = { label: String ->
            notifications(app).single { it.extras.getCharSequence(Notification.EXTRA_TITLE) == label }
                    .contentView.apply(app, FrameLayout(app)).findViewById<View>(R.id.button_snooze).performClick()
            ShadowLooper.idleMainLooper()
        }
        for (it in listOf(element, Activity2(8, "2", "Physics", "B14", 3, 11, 0, 60, reminderEnabled = true, reminderOffset = 15, reminderAlarm = true))) {
            // Each element's notification is shown and snoozed before the next, leaving two reshow
            // alarms.
            ReminderNotifier.showTimetableElementNotification(app, it)
            snooze(it.label)
        }
        // All reshow alarms fire, bringing back a notification per element.
        reshows(app).forEach { shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).fireAlarm(it) }
        ShadowLooper.idleMainLooper()
        assertEquals(setOf("Maths", "Physics"), notifications(app).map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }.toSet())
        snooze("Maths")
        // Snoozing Maths removes only its own notification, so each snooze is tied to its element.
        assertEquals(listOf("Physics"), notifications(app).map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() })
    }
}
