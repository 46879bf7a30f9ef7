// Stands in for the Kotlin Android Extensions plugin's synthetic view properties.
package kotlinx.android.synthetic.main.layout_homework_list.view

import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.melrotor.timetable.R

/**
 * A missing id throws here, whereas the plugin's platform-typed property returns null.
 */
val View.toolbar: ViewGroup get() = findViewById(R.id.toolbar)
val View.content: View get() = findViewById(R.id.content)
val View.fab: FloatingActionButton get() = findViewById(R.id.fab)
val View.progress_circular: ProgressBar get() = findViewById(R.id.progress_circular)
val View.recycler: RecyclerView get() = findViewById(R.id.recycler)
val View.block_all_done: View get() = findViewById(R.id.block_all_done)
