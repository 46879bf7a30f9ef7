/*
 * Broadcast receiver with two actions. One turns Do Not Disturb on through DoNotDisturbHelper. The
 * other re-enqueues DoNotDisturbWorker as unique daily periodic work.
 */
package com.melrotor.timetable.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.timetable.core.util.DoNotDisturbHelper
import com.melrotor.timetable.worker.DoNotDisturbWorker
import java.util.concurrent.TimeUnit

/**
 * Alarm targets of DoNotDisturbWorker: turns Do Not Disturb on at a break's start and reruns the
 * worker at its end.
 */
class DoNotDisturbReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent or any other action is ignored.
        when (intent?.action) {
            "com.example.timetable.receiver.donotdisturbreceiver.action_activate_do_not_disturb" ->
                DoNotDisturbHelper.turnOnDoNotDisturb(context)
            "com.example.timetable.receiver.donotdisturbreceiver.action_activate_reschedule" ->
                WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                        "com.example.timetable.work.work_do_not_disturb_tag",
                        ExistingPeriodicWorkPolicy.REPLACE,
                        PeriodicWorkRequest.Builder(DoNotDisturbWorker::class.java, 1, TimeUnit.DAYS).build())
        }
    }
}
