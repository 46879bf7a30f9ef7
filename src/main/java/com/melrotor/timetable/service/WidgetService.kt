/*
 * Gives the widget host a WidgetDataFactory built on the application context; the intent is
 * ignored.
 */
package com.melrotor.timetable.service

import android.content.Intent
import android.widget.RemoteViewsService
import app.widget.WidgetDataFactory

/**
 * Serves the daily widget's list from the snapshot the provider writes.
 */
class WidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent?): RemoteViewsFactory = WidgetDataFactory(applicationContext)
}
