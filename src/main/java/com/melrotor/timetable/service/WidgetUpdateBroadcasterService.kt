/*
 * Job service that asks the app to refresh its widgets and finishes at once.
 */
package com.melrotor.timetable.service

import android.app.job.JobParameters
import android.app.job.JobService
import com.melrotor.timetable.TimetableApplication

/**
 * Job 10006, due when the widget's next element ends: asks the widgets to refresh.
 */
class WidgetUpdateBroadcasterService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        TimetableApplication.updateWidgets(this)
        // false means the work is already finished, with nothing left running.
        return false
    }

    /**
     * Not rescheduled if stopped.
     */
    override fun onStopJob(params: JobParameters?): Boolean = false
}
