/*
 * Foreground service that loops one alarm sound. Each start command replaces any sound already
 * playing, choosing a bundled ringtone by id or falling back to the system alarm sound.
 * stopAlarmService ends it, and onDestroy releases the player.
 */
package com.melrotor.timetable.service

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.IBinder
import androidx.core.content.ContextCompat
import d.a.a.a.alarmpicker.AlarmRingtone

/**
 * Plays the alarm ringtone in a loop as a foreground service under the alarm's notification.
 */
class PlayAlarmService : Service() {

    private var player: MediaPlayer? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = intent?.getParcelableExtra<Notification>("extra_notification")
        if (notification != null) {
            // Without a notification extra the service never enters the foreground; the id
            // defaults to 4444.
            startForeground(intent.getIntExtra("extra_notification_id", 4444), notification)
        }
        // Releasing first means a second start replaces the sound instead of layering it.
        player?.release()
        // Id 0, or an id with no match in RINGTONES, falls back to the default alarm URI.
        val ringtoneId = intent?.getIntExtra("extra_ringtone_id", 0) ?: 0
        val uri = AlarmRingtone.RINGTONES.firstOrNull { it.id == ringtoneId }?.let {
            Uri.parse("android.resource://$packageName/${it.rawResId}")
        } ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        player = MediaPlayer().apply {
            try {
                // Plays on the alarm stream, so the alarm volume applies.
                setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build())
                setDataSource(this@PlayAlarmService, uri)
                isLooping = true
                prepare()
                start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // If the system kills the service it is not restarted.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        player?.release()
        player = null
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun startAlarmService(context: Context, notificationId: Int, notification: Notification, ringtoneId: Int) {
            ContextCompat.startForegroundService(context, Intent(context, PlayAlarmService::class.java).apply {
                putExtra("extra_notification_id", notificationId)
                putExtra("extra_notification", notification)
                putExtra("extra_ringtone_id", ringtoneId)
            })
        }

        @JvmStatic
        fun stopAlarmService(context: Context) {
            // Stopping runs onDestroy, which releases the player.
            context.stopService(Intent(context, PlayAlarmService::class.java))
        }
    }
}
