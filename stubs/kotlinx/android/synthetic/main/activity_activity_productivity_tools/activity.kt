// Stands in for the Kotlin Android Extensions plugin's synthetic view properties.
package kotlinx.android.synthetic.main.activity_activity_productivity_tools

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.melrotor.timetable.R

/**
 * Each access calls findViewById here, while the plugin caches the views it finds in an Activity.
 */
val Activity.pager: ViewPager get() = findViewById(R.id.pager)
val Activity.tab: TabLayout get() = findViewById(R.id.tab)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
