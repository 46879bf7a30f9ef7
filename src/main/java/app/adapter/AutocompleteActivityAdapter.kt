/*
 * Backs an autocomplete dropdown of activity suggestions, where each row shows a label, a tinted
 * background, reminder and do-not-disturb icons, and a duration as h:mm. ArrayAdapter keeps a
 * reference to the same `items` list, so its clear() and addAll() calls in publishResults change
 * what getCount, getItem and getView read. The filter always searches `allItems`, a copy taken at
 * construction, and the results it publishes replace the contents of `items`. Picking a suggestion
 * inserts the item's toString(), which is its label.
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
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import app.data.dao.Tag
import app.util.IntegerListHolder
import com.melrotor.timetable.R
import java.io.Serializable
import java.util.Locale

class AutocompleteActivityAdapter(context: Context, private var items: ArrayList<AutocompleteItem>)
    : ArrayAdapter<AutocompleteActivityAdapter.AutocompleteItem>(context, R.layout.view_activity_autocomplete_list_element, items) {

    /**
     * Reads `items`, the list ArrayAdapter also mutates, so the count follows each published
     * filter result.
     */
    override fun getCount() = items.size
    override fun getItem(position: Int): AutocompleteItem = items[position]
    /**
     * The ID is only the position, so it refers to a different item after each filter pass.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getFilter(): Filter = filter

    /**
     * Made at construction, before any filter pass can clear `items`, so a broader query after a
     * narrow one can bring back items the narrow one dropped.
     */
    private val allItems = ArrayList(items)
    private val filteredItems = ArrayList<AutocompleteItem>()
    private val filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null or blank query returns empty results with count 0, which publishResults
            // treats as a clear, so an empty field shows no suggestions at all.
            if (constraint == null || constraint.isBlank()) return FilterResults()

            // This list is reused between runs; a copy is handed out as the result values.
            filteredItems.clear()
            // Case-insensitive substring match in the default locale: "mat" matches both
            // "Mathematics" and "Format".
            allItems.filter {
                it.label.lowercase(Locale.getDefault()).contains(constraint.toString().lowercase(Locale.getDefault()))
            }.toCollection(filteredItems)

            val filterResults = FilterResults()
            filterResults.values = ArrayList(filteredItems)
            filterResults.count = filteredItems.size
            return filterResults
        }

        // Runs on the UI thread after performFiltering, so `items` is only ever changed here.
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            clear()
            if (results == null || results.count == 0) {
                notifyDataSetChanged()
                return
            }
            @Suppress("UNCHECKED_CAST")
            addAll(results.values as ArrayList<AutocompleteItem>)
            notifyDataSetChanged()
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as is, so every field below is rewritten on each bind to clear
        // values left from the previous item.
        @SuppressLint("ViewHolder") val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.layout_autocomplete_activity_item, parent, false)
        view.tag = items[position]

        view.findViewById<TextView>(R.id.text_view_label).text = items[position].label

        // Set background
        val containerForBackground = view.findViewById<ConstraintLayout>(R.id.container_for_background)
        // The existing background is wrapped so the tint applies on all API levels without
        // building a new drawable.
        val wrappedDrawable = DrawableCompat.wrap(containerForBackground.background)
        // A colorIndex of -1 gives a transparent tint; any other value indexes
        // IntegerListHolder.integerList, which must be non-null and long enough or this throws.
        wrappedDrawable.setTint(if (items[position].colorIndex == -1) Color.TRANSPARENT else IntegerListHolder.integerList!![items[position].colorIndex])
        view.findViewById<ConstraintLayout>(R.id.container_for_background).background = wrappedDrawable

        view.findViewById<ImageView>(R.id.image_view_reminder).visibility = if (items[position].hasReminder) View.VISIBLE else View.GONE
        view.findViewById<ImageView>(R.id.image_view_do_not_disturb).visibility = if (items[position].doNotDisturb) View.VISIBLE else View.GONE

        val textViewDuration = view.findViewById<TextView>(R.id.text_view_duration)
        var durationMinutesLocal = items[position].durationMinutes
        var durationHoursLocal: Long = 0

        // Splits the minutes into whole hours and the remainder, so 135 gives 2 hours and 15
        // minutes; a value below 60 leaves hours at 0.
        while (durationMinutesLocal >= 60) {
            durationMinutesLocal -= 60
            durationHoursLocal += 1
        }

        // Minutes are zero-padded to two digits, so 135 shows as "2:15" and 5 as "0:05".
        textViewDuration.text = String.format(Locale.getDefault(), "%d:%02d", durationHoursLocal, durationMinutesLocal)

        return view
    }

    /**
     * A Serializable value holding one suggestion; equals and hashCode compare all eleven fields,
     * so two suggestions with the same label but a different room or time are distinct.
     */
    class AutocompleteItem(
        val colorIndex: Int,
        val label: String,
        val room: String,
        val durationMinutes: Int,
        val tags: ArrayList<Tag>,
        val hasReminder: Boolean,
        val repeatCount: Int,
        val isHidden: Boolean,
        val startMinute: Int,
        val endMinute: Int,
        val doNotDisturb: Boolean,
    ) : Serializable {
        @NonNull
        override fun toString(): String = label
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AutocompleteItem) return false

            if (colorIndex != other.colorIndex) return false
            if (label != other.label) return false
            if (room != other.room) return false
            if (durationMinutes != other.durationMinutes) return false
            if (tags != other.tags) return false
            if (hasReminder != other.hasReminder) return false
            if (repeatCount != other.repeatCount) return false
            if (isHidden != other.isHidden) return false
            if (startMinute != other.startMinute) return false
            if (endMinute != other.endMinute) return false
            if (doNotDisturb != other.doNotDisturb) return false

            return true
        }
        /**
         * Uses the usual 31-multiplier chain over the same fields as equals, with booleans as 1 or
         * 0 and tags through the list's own hashCode, so equal items hash equally.
         */
        override fun hashCode(): Int {
            var result = colorIndex
            result = 31 * result + label.hashCode()
            result = 31 * result + room.hashCode()
            result = 31 * result + durationMinutes
            result = 31 * result + tags.hashCode()
            result = 31 * result + (if (hasReminder) 1 else 0)
            result = 31 * result + repeatCount
            result = 31 * result + (if (isHidden) 1 else 0)
            result = 31 * result + startMinute
            result = 31 * result + endMinute
            result = 31 * result + (if (doNotDisturb) 1 else 0)
            return result
        }
    }
}
