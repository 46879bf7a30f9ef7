package com.melrotor.timetable.worker

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.widget.FrameLayout
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.data.dao.Activity2
import app.data.join.WeekActivityJoin
import app.element.TimetableElement
import app.util.DateFormatter
import com.melrotor.timetable.R
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.inBackground
import com.melrotor.timetable.receiver.reminder.ReminderReceiver
import com.melrotor.timetable.resetProcessState
import com.melrotor.timetable.screens.AlarmActivity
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ReminderWorkerTest {

    @After
    fun tearDown() = resetProcessState()

    /** Tomorrow at 10:00, the start of the activity under test. */
    private val start = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, 1)
        set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    private fun addActivity(context: Context, alarm: Boolean) = inBackground {
        val db = TimetableDatabase.getInstance(context)
        val activity = Activity2(0, "${start[Calendar.DAY_OF_WEEK]}", "Maths", "B12", 3, 10, 0, 60,
                reminderEnabled = true, reminderOffset = 15, reminderAlarm = alarm, reminderRepeat = 1, reminderFlag = 2)
        activity.id = db.activityDao().insert(activity)
        db.weekActivityDao().insert(listOf(WeekActivityJoin(db.weekDao().getAll().single().weekId, activity.id)))
    }

    private fun alarmManager(context: Context) = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    private fun reminderAlarms(context: Context) = alarmManager(context).scheduledAlarms
            .filter { shadowOf(it.operation).savedIntent.component?.className == ReminderReceiver::class.java.name }

    /** The device can play every sound; returns the players started from now on. */
    private fun playedSounds() = mutableListOf<ShadowMediaPlayer>().also { players ->
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
    }

    private fun sound(context: Context, raw: Int) =
            DataSource.toDataSource(context, Uri.parse("android.resource://${context.packageName}/$raw"))

    @Test
    fun aNotificationReminderFiresOffsetBeforeTheStartAndPostsTheNotification() {
        val app = startedApp()
        addActivity(app, alarm = false)

        runWorker(app, ReminderWorker::class.java)
        val alarm = reminderAlarms(app).single()
        assertEquals(start.timeInMillis - 15 * 60_000, alarm.triggerAtTime)
        assertEquals("action_show_notification_for_timetable_element", shadowOf(alarm.operation).savedIntent.action)

        val played = playedSounds()
        alarmManager(app).fireAlarm(alarm)
        ShadowLooper.idleMainLooper()
        assertEquals(sound(app, R.raw.notification_sound_done_for_you), played.map { it.dataSource }.distinct().single())
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("Maths"))
        val content = notification.contentView.apply(app, FrameLayout(app))
        assertEquals("Maths", content.findViewById<TextView>(R.id.text_view_title).text.toString())
        assertEquals(app.getString(R.string.will_start_at_s, DateFormatter.dateFormatSameDay!!.format(start.time)),
                content.findViewById<TextView>(R.id.text_view_content).text.toString())

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("reminders_enabled", false).commit()
        runWorker(app, ReminderWorker::class.java)
        assertTrue(reminderAlarms(app).isEmpty())
    }

    @Test
    fun anAlarmReminderOpensTheAlarmScreenAndPlaysTheChosenRingtone() {
        val app = startedApp()
        addActivity(app, alarm = true)

        runWorker(app, ReminderWorker::class.java)
        val alarm = reminderAlarms(app).single()
        assertEquals(start.timeInMillis - 15 * 60_000, alarm.triggerAtTime)
        alarmManager(app).fireAlarm(alarm)
        ShadowLooper.idleMainLooper()

        val screen = shadowOf(app).nextStartedActivity
        assertEquals(AlarmActivity::class.java.name, screen.component!!.className)
        assertEquals("Maths", screen.getParcelableExtra<TimetableElement>("extra_timetable_element")!!.label)
        val played = playedSounds()
        Robolectric.buildService(PlayAlarmService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        assertEquals(sound(app, R.raw.alarm_swinging), played.single().dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, played.single().state)
    }
}
