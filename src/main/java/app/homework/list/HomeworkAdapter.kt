/*
 * Binds one day's homework as rows, each with a colour swatch, the subject and an optional
 * description. DayAdapter refills homeworks in place and refreshes the list. Taps on a row or on
 * its done button go through click handlers built once for each holder.
 */
package app.homework.list

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.data.preference.Homework
import app.util.setDebouncedClickListener
import app.ui.base.ListenerAdapter
import app.util.IntegerListHolder
import com.melrotor.timetable.R
import unnamed.HomeworkListClickHandler
import kotlinx.android.synthetic.main.layout_homework_list_homework_item.view.*

class HomeworkAdapter : ListenerAdapter<HomeworkAdapter.Listener>() {

    // DayAdapter mutates this list in place with clear and addAll rather than replacing it.
    var homeworks = ArrayList<Homework>()

    override fun getItemCount(): Int = homeworks.size

    // Any colorIndex other than -1 is used as an index into IntegerListHolder.integerList. That
    // list must be set and long enough, or the !! or the list access throws.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as HomeworkViewHolder
        // A color index of -1 means no color
        viewHolder.itemView.image_view_for_color.drawable.setTint(
            if (homeworks[position].colorIndex == -1) Color.TRANSPARENT
            else IntegerListHolder.integerList!![homeworks[position].colorIndex]
        )
        viewHolder.itemView.subject.text = homeworks[position].subject
        // Both branches set visibility because a recycled holder may still carry an earlier row's
        // state. An empty description hides the view entirely.
        if (homeworks[position].description == "") {
            viewHolder.itemView.description.visibility = View.GONE
        } else {
            viewHolder.itemView.description.visibility = View.VISIBLE
            viewHolder.itemView.description.text = homeworks[position].description
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val itemView = layoutInflater.inflate(R.layout.layout_homework_list_homework_item, parent, false)
        val viewHolder = HomeworkViewHolder(itemView)
        // Both handlers get this adapter and the holder. Code 1 tags a tap on the row container
        // and code 0 the done button.
        itemView.container.setDebouncedClickListener(listener = HomeworkListClickHandler(1, this, viewHolder))
        itemView.button_done.setDebouncedClickListener(listener = HomeworkListClickHandler(0, this, viewHolder))
        return viewHolder
    }

    class HomeworkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface Listener {

        fun onHomeworkClicked(homework: Homework)

        fun onHomeworkDoneToggled(homework: Homework)

    }
}
