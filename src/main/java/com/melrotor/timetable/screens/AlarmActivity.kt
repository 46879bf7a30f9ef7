/*
 * Alarm screen shown over the lock screen. It shows the timetable element's label and start time,
 * or a homework count when there is no element. It wires touch and drag listeners on the alarm
 * icon, blinks an indicator, and listens for a close broadcast from the notification. The
 * companion builders produce the two launch intents. onDestroy stops the sound and clears the
 * notification only if the alarm was dismissed.
 */
package com.melrotor.timetable.screens

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.Ringtone
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.element.TimetableElement
import app.timetable.alarm.AlarmDismissReceiver
import app.timetable.alarm.AlarmDragListener
import app.timetable.alarm.AlarmTouchListener
import com.melrotor.timetable.R
import com.melrotor.timetable.service.PlayAlarmService

/**
 * Full-screen alarm: drag the alarm icon left to snooze, right to dismiss.
 */
class AlarmActivity : AppCompatActivity() {

    /**
     * Only when true does onDestroy stop the sound and cancel the notification; otherwise leaving
     * the screen keeps both running.
     */
    var isDismissed = false
    /**
     * Stopped by stopRingtone when set.
     */
    var alarmRingtone: Ringtone? = null
    var blinkAnimator: ValueAnimator? = null
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * screen.
     */
    private val dismissReceiver = AlarmDismissReceiver(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 27 added these methods; older versions need the window flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
        setContentView(R.layout.activity_alarm)

        // Absent for homework alarms, which fall back to the count text and an empty second line.
        val element = intent.getParcelableExtra<TimetableElement>("extra_timetable_element")
        findViewById<TextView>(R.id.text_view_title).text = element?.label
                ?: getString(R.string.x_homework_due_tomorrow, intent.getIntExtra("extra_homework_count", 0))
        findViewById<TextView>(R.id.text_view_content).text = element?.formatStartTime() ?: ""

        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        val snooze = findViewById<ImageView>(R.id.image_view_snooze)
        val remove = findViewById<ImageView>(R.id.image_view_remove_alarm)
        // Both targets start fully transparent; the drag listener receives these same drawables.
        snooze.background?.alpha = 0
        remove.background?.alpha = 0
        findViewById<ImageView>(R.id.image_view_alarm).setOnTouchListener(AlarmTouchListener(this, vibrator))
        findViewById<View>(R.id.top_container).setOnDragListener(AlarmDragListener(this, vibrator, snooze.background, remove.background))

        // Fades from 1 to 0 over 800 ms and back, forever, until onDestroy cancels it.
        blinkAnimator = ObjectAnimator.ofFloat(findViewById(R.id.image_view_blink), View.ALPHA, 1F, 0F).apply {
            duration = 800
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            start()
        }
        registerReceiver(dismissReceiver, IntentFilter("com.melrotor.intent.action.close_from_notification"))
    }

    /**
     * Stops both the local ringtone and the foreground playback service.
     */
    fun stopRingtone() {
        alarmRingtone?.stop()
        PlayAlarmService.stopAlarmService(this)
    }

    override fun onDestroy() {
        unregisterReceiver(dismissReceiver)
        blinkAnimator?.cancel()
        if (isDismissed) {
            stopRingtone()
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .cancel(intent.getIntExtra("extra_notification_id", 0))
        }
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun createHomeworkIntent(context: Context, homeworkCount: Int, notificationId: Int) =
                Intent(context, AlarmActivity::class.java).apply {
                    // NEW_TASK lets these intents be started from a non-Activity context such as a
                    // receiver.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtra("extra_homework_count", homeworkCount)
                    putExtra("extra_launched_for_homework", true)
                    putExtra("extra_notification_id", notificationId)
                }

        @JvmStatic
        fun createElementIntent(context: Context, element: TimetableElement, notificationId: Int) =
                Intent(context, AlarmActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtra("extra_timetable_element", element)
                    putExtra("extra_notification_id", notificationId)
                }
    }
}
