/*
 * Fills the activity editor form from preset values and then wires up its change watchers. In one
 * pass, run writes the label, color, tags and room and sets the text of the schedule, reminder and
 * do-not-disturb buttons. Next it attaches suggestion adapters to the label and tag fields, and
 * last it adds the owner's text watchers. Every view is looked up by id under rootView, except in
 * the watcher step, which searches the owner's rootView.
 */
package app.activity.editor

import android.content.Context
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import app.adapter.AutocompleteActivityAdapter
import com.melrotor.timetable.R
import com.hootsuite.nachos.NachoTextView
import java.util.ArrayList

class FormBinder(
    private val owner: ActivityEditorView,
    private val rootView: View,
    private val activityLabel: String,
    private val color: Int,
    private val tags: ArrayList<String>,
    private val room: String,
    private val daysOfWeek: String,
    private val week: String,
    private val startTime: String,
    private val duration: String,
    private val endTime: String,
    private val reminder: String,
    private val doNotDisturb: String,
    private val activitySuggestions: ArrayList<AutocompleteActivityAdapter.AutocompleteItem>,
    private val tagSuggestions: ArrayList<String>
) : Runnable {
    override fun run() {
        rootView.findViewById<AppCompatAutoCompleteTextView>(R.id.auto_complete_text_activity_label).setText(activityLabel)
        rootView.findViewById<Button>(R.id.button_color).setBackgroundColor(color)
        rootView.findViewById<NachoTextView>(R.id.nacho_text_view_tag).setText(tags)
        rootView.findViewById<EditText>(R.id.edit_text_room).setText(room)

        rootView.findViewById<Button>(R.id.button_days_of_week).text = daysOfWeek
        rootView.findViewById<Button>(R.id.button_week).text = week

        rootView.findViewById<Button>(R.id.button_start_time).text = startTime
        rootView.findViewById<Button>(R.id.button_duration).text = duration
        rootView.findViewById<Button>(R.id.button_end_time).text = endTime

        rootView.findViewById<Button>(R.id.button_reminder).text = reminder
        rootView.findViewById<Button>(R.id.button_do_not_disturb).text = doNotDisturb

        // When context is null, both suggestion adapters are skipped, but the watchers below are
        // still attached.
        rootView.context?.let {
            rootView.findViewById<AppCompatAutoCompleteTextView>(R.id.auto_complete_text_activity_label).setAdapter(
                AutocompleteActivityAdapter(it, activitySuggestions))
            // The tag suggestions are copied into a new list before the ArrayAdapter gets them, so
            // changes the adapter makes to its own list do not reach tagSuggestions.
            rootView.findViewById<NachoTextView>(R.id.nacho_text_view_tag).setAdapter(ArrayAdapter<String>(it, android.R.layout.simple_dropdown_item_1line, ArrayList(tagSuggestions)))
        }

        // Watchers are added only after the setText calls above, so writing the preset values does
        // not reach labelWatcher, tagWatcher or noteWatcher. Each further call to run adds another
        // set of watchers to the same fields.
        owner.rootView.apply {
            findViewById<AppCompatAutoCompleteTextView>(R.id.auto_complete_text_activity_label).apply {
                addTextChangedListener(owner.labelWatcher)
            }
            findViewById<NachoTextView>(R.id.nacho_text_view_tag).apply {
                addTextChangedListener(owner.tagWatcher)
            }
            findViewById<EditText>(R.id.edit_text_room).apply {
                addTextChangedListener(owner.noteWatcher)
            }
        }
    }
}
