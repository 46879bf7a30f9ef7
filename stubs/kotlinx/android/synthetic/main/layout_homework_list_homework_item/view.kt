// Stands in for the Kotlin Android Extensions plugin's synthetic view properties.
package kotlinx.android.synthetic.main.layout_homework_list_homework_item.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melrotor.timetable.R

/**
 * An absent id throws in this stub; the plugin's properties return null instead.
 */
val View.image_view_for_color: ImageView get() = findViewById(R.id.image_view_for_color)
val View.subject: TextView get() = findViewById(R.id.subject)
val View.description: TextView get() = findViewById(R.id.description)
val View.container: View get() = findViewById(R.id.container)
val View.button_done: View get() = findViewById(R.id.button_done)
