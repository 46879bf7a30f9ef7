// Stands in for the Kotlin Android Extensions plugin's synthetic view properties.
package kotlinx.android.synthetic.main.activity_contribute

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.melrotor.timetable.R

/**
 * Each access calls findViewById here, while the plugin caches the views it finds in an Activity.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.text_view_no_unlock: TextView get() = findViewById(R.id.text_view_no_unlock)
val Activity.text_view_support_disclaimer: TextView get() = findViewById(R.id.text_view_support_disclaimer)
