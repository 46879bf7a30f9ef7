/*
 * Screen whose whole content is a padded TextView showing the app name followed by its version.
 */
package com.melrotor.timetable.screens

import android.os.Bundle
import android.widget.TextView
import app.timetable.alarm.BaseActivity
import com.melrotor.timetable.R

/**
 * Drawer "About": the app's name and version.
 */
class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.about)
        // A missing versionName shows only the app name.
        val version = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        setContentView(TextView(this).apply {
            text = getString(R.string.app_name) + " " + version
            // Converts 16 dp to pixels; at density 2.0 this is 32 px on each side.
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
        })
    }
}
