/*
 * Supplies homework subject suggestions to an autocomplete field, where each row shows a label on
 * a tinted background. It follows the same pattern as the activity adapter: ArrayAdapter shares
 * the `items` list, so publishResults replaces what getCount, getItem and getView read, while the
 * filter searches a full copy taken at construction. A SubjectItem is identified only by its
 * colour index and label.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import app.util.IntegerListHolder
import com.melrotor.timetable.R
import java.io.Serializable
import java.util.Locale

class HomeworkSubjectAdapter(context: Context, private var items: ArrayList<SubjectItem>)
    : ArrayAdapter<HomeworkSubjectAdapter.SubjectItem>(context, R.layout.layout_autocomplete_homework_subject_item, items) {

    override fun getCount() = items.size
    override fun getItem(position: Int): SubjectItem = items[position]
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getFilter(): Filter = filter

    /**
     * Copied before any filter pass can empty `items`, so every query searches the full set of
     * subjects.
     */
    private val allItems = ArrayList(items)
    private val filteredItems = ArrayList<SubjectItem>()
    private val filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null or blank query yields count 0, so the dropdown is cleared rather than showing
            // every subject.
            if (constraint == null || constraint.isBlank()) return FilterResults()

            filteredItems.clear()
            // Case-insensitive substring match: "bio" matches "Biology".
            allItems.filter {
                it.label.lowercase(Locale.getDefault()).contains(constraint.toString().lowercase(Locale.getDefault()))
            }.toCollection(filteredItems)

            val filterResults = FilterResults()
            // A copy, so the next pass can refill filteredItems while this one is published.
            filterResults.values = ArrayList(filteredItems)
            filterResults.count = filteredItems.size
            return filterResults
        }

        // Empties the shared list first, so a result with no matches leaves the dropdown empty.
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            clear()
            if (results == null || results.count == 0) {
                notifyDataSetChanged()
                return
            }
            @Suppress("UNCHECKED_CAST")
            addAll(results.values as ArrayList<SubjectItem>)
            notifyDataSetChanged()
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Recycled rows are rebound in full; the row's tag holds the bound SubjectItem.
        @SuppressLint("ViewHolder") val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.layout_autocomplete_activity_item, parent, false)
        view.tag = items[position]

        view.findViewById<TextView>(R.id.text_view_label).text = items[position].label

        // Set background
        val containerForBackground = view.findViewById<ConstraintLayout>(R.id.container_for_background)
        val wrappedDrawable = DrawableCompat.wrap(containerForBackground.background)
        // A colorIndex of -1 gives a transparent tint; any other value must be a valid index into
        // the non-null IntegerListHolder.integerList.
        wrappedDrawable.setTint(if (items[position].colorIndex == -1) Color.TRANSPARENT else IntegerListHolder.integerList!![items[position].colorIndex])
        view.findViewById<ConstraintLayout>(R.id.container_for_background).background = wrappedDrawable

        return view
    }

    /**
     * toString returns the label, which is the text the autocomplete field inserts on selection;
     * equals and hashCode use both fields.
     */
    class SubjectItem(
        val colorIndex: Int,
        val label: String,
    ) : Serializable {
        @NonNull
        override fun toString(): String = label
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SubjectItem) return false

            if (colorIndex != other.colorIndex) return false
            if (label != other.label) return false

            return true
        }
        override fun hashCode(): Int {
            var result = colorIndex
            result = 31 * result + label.hashCode()
            return result
        }
    }
}
