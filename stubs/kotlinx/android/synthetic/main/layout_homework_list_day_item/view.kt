// Stands in for the Kotlin Android Extensions plugin's synthetic view properties.
package kotlinx.android.synthetic.main.layout_homework_list_day_item.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrotor.timetable.R

val View.text_view_label: TextView get() = findViewById(R.id.text_view_label)
val View.recycler: RecyclerView get() = findViewById(R.id.recycler)
val View.line: View get() = findViewById(R.id.line)
