/*
 * An autocomplete text field for activity labels that fills its suggestion list when the lifecycle
 * resumes, shows each suggestion with a color swatch and an h:mm duration, and passes the chosen
 * suggestion's fields to a listener. Data flows from values into a copied adapter through
 * updateAdapter, and the adapter's filter narrows what is shown by a case-insensitive substring
 * match on the label. values is saved to and restored from the view's instance state, and the
 * background subscription is disposed when the view detaches.
 */
package com.melrotor.timetable.view

import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Filter
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import app.activity.autocomplete.ActivityCacheLoader
import app.activity.autocomplete.ActivityListUpdater
import app.util.IntegerListHolder

import com.melrotor.timetable.R
import com.google.android.material.textfield.TextInputLayout

import java.io.Serializable
import java.util.Locale

class ActivityLabelAutocompleteTextView : androidx.appcompat.widget.AppCompatAutoCompleteTextView, LifecycleObserver {

    /**
     * Null until the loader's result or restored state sets it; updateAdapter dereferences it with
     * !!, so it must be set before that call.
     */
    var values: ArrayList<AutocompleteElement>? = null
    private var disposable: Disposable? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    var listener: AutocompleteListener? = null

    /**
     * Each call replaces both the adapter and the item click listener, so the dropdown afterwards
     * reflects the current contents of values.
     */
    fun updateAdapter()
    {
        // The adapter gets its own copy, since filtering clears the adapter's list
        setAdapter(AutocompleteAdapter(context, values!!.clone() as ArrayList<AutocompleteElement>))
        onItemClickListener = AdapterView.OnItemClickListener{ _, _, position, _ ->
            val element: AutocompleteElement? = adapter?.getItem(position) as? AutocompleteElement
            if (element != null)
            {
                this@ActivityLabelAutocompleteTextView.listener?.onElementSelected(element.label, element.room, element.colorIndex, element.durationInMinutes, element.tags, element.reminderActive, element.reminderTimerInMinutes, element.reminderIsAlarm, element.notificationRingtoneId, element.doNotDisturb)
            }
        }
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    fun onActivityResume()
    {
        // Skips loading when a restore or an earlier load already filled values.
        // ActivityCacheLoader then runs on an IO thread, and its result goes to
        // ActivityListUpdater on an IO thread as well.
        if (values.isNullOrEmpty())
        {
            // Only the latest handle is kept; onDetachedFromWindow disposes it.
            disposable = Single.fromCallable(ActivityCacheLoader(this)).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(ActivityListUpdater(this))
        }
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val ic = super.onCreateInputConnection(outAttrs)
        // The parent's hint is only used when the superclass created a connection and left
        // hintText unset.
        if (ic != null && outAttrs.hintText == null) {
            // If we don't have a hint and our parent is a TextInputLayout, use it's hint for the
            // EditorInfo. This allows us to display a hint in 'extract mode'.
            val parent = parent
            if (parent is TextInputLayout) {
                outAttrs.hintText = parent.hint
            }
        }
        return ic
    }

    data class AutocompleteElement(val colorIndex : Int, val label : String, val room : String, val durationInMinutes: Int, val tags: ArrayList<String>, val reminderActive: Boolean, val reminderTimerInMinutes: Int, val reminderIsAlarm: Boolean, val notificationRingtoneId: Int, val doNotDisturb: Boolean) : Serializable

    inner class AutocompleteAdapter(context: Context, private val items: ArrayList<AutocompleteElement>) : ArrayAdapter<AutocompleteElement>(context, R.layout.view_activity_autocomplete_list_element, items)
    {
        /**
         * A snapshot taken at construction and used as the source for every filtering pass. items
         * is the adapter's live backing list, which publishResults empties and refills.
         */
        private val allItems : ArrayList<AutocompleteElement> = ArrayList(items)
        /**
         * Reused on every pass; the returned FilterResults points at this same list.
         */
        private val filteredItems : ArrayList<AutocompleteElement> = ArrayList()

        override fun getCount(): Int {
            return items.size
        }

        override fun getFilter(): Filter {
            return filter
        }

        override fun getItem(position: Int): AutocompleteElement? {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.view_activity_autocomplete_list_element, parent, false)
            val textViewLabel = view.findViewById<TextView>(R.id.text_view_label)
            textViewLabel.text = items[position].label
            val buttonColor = view.findViewById<Button>(R.id.color)
            // A colorIndex of -1 gives color 0. Any other index is read from
            // IntegerListHolder.integerList, which must be non-null and long enough.
            val color : Int = if (items[position].colorIndex == -1) 0 else IntegerListHolder.integerList!![items[position].colorIndex]
            buttonColor.setBackgroundColor(color)
            val textViewDuration = view.findViewById<TextView>(R.id.text_view_duration)
            var durationInMinutes : Int = items[position].durationInMinutes
            var durationInHours = 0.toLong()
            // Splits minutes into hours and remainder, so 135 becomes 2 hours 15 minutes and is
            // shown as "2:15". Values below 60, including negatives, stay as minutes with 0 hours.
            while (durationInMinutes >= 60) {
                durationInMinutes -= 60
                ++durationInHours
            }
            val duration = String.format(Locale.getDefault(), "%d:%02d", durationInHours, durationInMinutes)
            textViewDuration.text = duration
            return view
        }

        private val filter : Filter = object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // A null or blank constraint returns empty results with count 0, so publishResults
                // leaves the list empty rather than showing every item.
                if (constraint != null && !constraint.isBlank())
                {
                    filteredItems.clear()
                    for (item in allItems)
                    {
                        if (item.label.lowercase(Locale.getDefault()).contains(constraint.toString().lowercase(Locale.getDefault())))
                        {
                            filteredItems.add(item)
                        }
                    }
                    val filterResults = FilterResults()
                    filterResults.values = filteredItems
                    filterResults.count = filteredItems.size
                    return filterResults
                }
                else
                {
                    return FilterResults()
                }
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Clears the backing list first, so results with count 0 leave the dropdown empty.
                clear()
                if (results != null && results.count != 0)
                {
                    // The cast trusts that performFiltering put an ArrayList of elements into
                    // values.
                    addAll(results.values as ArrayList<AutocompleteElement>)
                    notifyDataSetChanged()
                }
                else
                {
                    notifyDataSetChanged()
                }
            }
        }
    }

    interface AutocompleteListener
    {
        fun onElementSelected(label : String, room : String, colorIndex : Int, durationInMinutes: Int, tags: ArrayList<String>, reminderActive: Boolean, reminderTimerInMinutes: Int, reminderIsAlarm: Boolean, notificationRingtoneId: Int, doNotDisturb: Boolean)
    }

    override fun onDetachedFromWindow() {
        // Disposes only the most recent load handle; the loader and updater objects are left to
        // the garbage collector.
        if (disposable != null)
        {
            disposable?.dispose()
        }
        super.onDetachedFromWindow()
    }

    public override fun onRestoreInstanceState(state: Parcelable?)
    {
        // A Bundle here is the one built by onSaveInstanceState. Any other state is passed to the
        // superclass unchanged.
        if (state is Bundle)
        {
            val bundle = state.getBundle("bundle")
            val serializable : Serializable? = bundle?.getSerializable("values")
            // If values was null when saved, nothing is restored, and the next resume loads the
            // list again.
            if (serializable is ArrayList<*>)
            {
                // This cast is unchecked; the element type is assumed from what
                // onSaveInstanceState stored.
                values = serializable as ArrayList<AutocompleteElement>
                updateAdapter()
            }
            val parcelable: Parcelable? = state.getParcelable("superState")
            super.onRestoreInstanceState(parcelable)
        }
        else
        {
            super.onRestoreInstanceState(state)
        }
    }

    public override fun onSaveInstanceState(): Parcelable?
    {
        val bundle = Bundle()
        // The superclass state is nested under "superState" and the suggestions under "bundle" →
        // "values", matching the keys read in onRestoreInstanceState.
        bundle.putParcelable("superState", super.onSaveInstanceState())
        val bundleValues = Bundle()
        bundleValues.putSerializable("values", values)
        bundle.putBundle("bundle", bundleValues)
        return bundle
    }
}
