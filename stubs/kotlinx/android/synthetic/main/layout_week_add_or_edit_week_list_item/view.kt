// Stands in for the Kotlin Android Extensions plugin's synthetic view properties.
package kotlinx.android.synthetic.main.layout_week_add_or_edit_week_list_item.view

import android.view.View
import android.widget.RadioButton
import com.melrotor.timetable.R

val View.radio_button: RadioButton get() = findViewById(R.id.radio_button)
