// Stands in for the Kotlin Android Extensions plugin's synthetic view properties.
package kotlinx.android.synthetic.main.layout_week_add_or_edit.view

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.melrotor.timetable.R

/**
 * The non-null declared types make an absent id throw, unlike the plugin, which returns null.
 */
val View.toolbar: ViewGroup get() = findViewById(R.id.toolbar)
val View.content: View get() = findViewById(R.id.content)
val View.fab: FloatingActionButton get() = findViewById(R.id.fab)
val View.progress_circular: ProgressBar get() = findViewById(R.id.progress_circular)
val View.edit_text_label: EditText get() = findViewById(R.id.edit_text_label)
val View.button_color: View get() = findViewById(R.id.button_color)
