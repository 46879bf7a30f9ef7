/*
 * Builds the add-or-edit activity screen from a layout and turns widget events into calls on every
 * registered ActivityEditorListener. The init block inflates the view, tints the section icons and
 * then wires clicks, editor actions and focus handlers. Controller code pushes formatted strings
 * back through the text setters. Tag edits reach listeners as a fresh list of chip texts. The
 * three text watchers are built here but the init block does not attach them.
 */
package app.activity.editor

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS
import android.text.Editable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.widget.NestedScrollView
import app.adapter.AutocompleteActivityAdapter
import app.timetable.view.WeekControlsView
import app.util.setDebouncedClickListener
import app.util.SimpleTextWatcher
import com.melrotor.timetable.R
import com.hootsuite.nachos.NachoTextView
import kotlin.math.max

class ActivityEditorView(layoutInflater: LayoutInflater, parent: ViewGroup?) :
    WeekControlsView<ActivityEditorView.ActivityEditorListener>() {
    var firstErrorView: View? = null

    init {
        // Inflated with no parent and not attached, so the layout's root params are not resolved
        // against a parent; the constructor's parent argument is not used.
        rootView = layoutInflater.inflate(R.layout.layout_add_or_edit_activity, null, false)

        // The label field's hint color is reused as the tint, so the four section icons match the
        // hint text.
        val iconTint = rootView.findViewById<AppCompatAutoCompleteTextView>(
            R.id.auto_complete_text_activity_label
        ).currentHintTextColor

        rootView.findViewById<ImageView>(R.id.image_view_schedule).drawable.setTint(iconTint)
        rootView.findViewById<ImageView>(R.id.image_view_time).drawable.setTint(iconTint)
        rootView.findViewById<ImageView>(R.id.image_view_reminder).drawable.setTint(iconTint)
        rootView.findViewById<ImageView>(R.id.image_view_do_not_disturb).drawable.setTint(iconTint)

        // Must run after rootView is assigned, because every handler is installed on views looked
        // up inside it.
        setupListeners()
    }

    /**
     * These setters only replace the button labels; the strings arrive already formatted.
     */
    fun setDurationText(durationString: String) {
        rootView.findViewById<Button>(R.id.button_duration).text = durationString
    }

    fun setEndTimeText(endTimeString: String) {
        rootView.findViewById<Button>(R.id.button_end_time).text = endTimeString
    }

    fun setReminderText(reminderString: String) {
        rootView.findViewById<Button>(R.id.button_reminder).text = reminderString
    }

    /**
     * Does nothing while dayAndWeekBlock is null.
     */
    fun scrollToTagView() {
        dayAndWeekBlock?.let { block ->
            this@ActivityEditorView.rootView.findViewById<NestedScrollView>(R.id.nested_scrollview).apply {
                // Brings the top of the block to the vertical middle of the scroll view
                val scrollY = block.top - (this@ActivityEditorView.rootView.findViewById<NestedScrollView>(R.id.nested_scrollview)).height / 2
                // Example: block.top 900 and a 600-pixel-high scroll view give 900 - 300 = 600;
                // block.top 200 gives -100, which is clamped to 0, so the view never scrolls above
                // the top.
                smoothScrollTo(0, max(scrollY, 0))
            }
        }
    }

    /**
     * Reads the chips again on every call and copies them into a new ArrayList, so listeners get a
     * list that later chip edits do not change; for chips "gym" and "yoga" the list is ["gym",
     * "yoga"].
     */
    fun notifyTagsChanged() {
        val tagList = ArrayList(
            rootView.findViewById<NachoTextView>(R.id.nacho_text_view_tag)
                .allChips.map { it.text.toString() }
        )

        listeners.forEach { l -> l.onTagsChanged(tagList) }
    }

    private fun setupListeners() {
        bindDaysOfWeekButton()
        bindWeekButton()
        rootView.apply {
            findViewById<AppCompatAutoCompleteTextView>(R.id.auto_complete_text_activity_label)
                .apply {
                    // Suggestions appear after a single typed character.
                    threshold = 1
                    onItemClickListener = AdapterView.OnItemClickListener { _, view, _, _ ->
                        // The picked entry's fields go to the listeners (the row carries its item as tag).
                        (view?.tag as? AutocompleteActivityAdapter.AutocompleteItem)?.let { item -> listeners.forEach { l -> l.onSuggestionSelected(item) } }
                        // After a pick, focus comes back and the cursor goes to the end of the
                        // filled-in text, so typing carries on after it.
                        this@apply.apply {
                            requestFocus()
                            val pos: Int = length()
                            setSelection(pos)
                        }
                    }
                    // Done or Enter moves focus on to the tag field; returning true consumes the
                    // event, and returning false leaves other keys to default handling.
                    setOnEditorActionListener { _: TextView, actionId: Int, event: KeyEvent? ->
                        if (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                            rootView.apply {
                                findViewById<NachoTextView>(R.id.nacho_text_view_tag).requestFocus()
                            }
                            true
                        } else {
                            false
                        }
                    }
                }

            // The color button only notifies listeners; this class shows no picker of its own.
            findViewById<Button>(R.id.button_color).setDebouncedClickListener {
                listeners.forEach { l -> l.onColorClick() }
            }

            with(findViewById<NachoTextView>(R.id.nacho_text_view_tag)) {
                enableEditChipOnTouch(false, true)
                // Space, semicolon and newline are all registered as chip terminators.
                addChipTerminator(' ', 0)
                addChipTerminator(';', 0)
                addChipTerminator('\n', 0)
                // Gaining focus scrolls the day-and-week block to the middle of the screen.
                setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        scrollToTagView()
                    }
                }
                // OR-ing keeps any IME options already set from the layout while adding the Done
                // action.
                imeOptions = imeOptions or EditorInfo.IME_ACTION_DONE
                setOnEditorActionListener { _: TextView, actionId: Int, event: KeyEvent? ->
                    if (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Tags are published before focus moves on, so listeners hold the final
                        // chip list when the field is left.
                        notifyTagsChanged()
                        rootView.apply {
                            findViewById<FrameLayout>(R.id.button_cycle).requestFocus()
                        }
                        true
                    } else {
                        false
                    }
                }
            }

            bindDaysOfWeekButton()
            bindWeekButton()
        }

        // The start time, duration, end time and reminder buttons only notify listeners; the
        // matching setters above exist to update their labels.
        rootView.findViewById<Button>(R.id.button_start_time).setDebouncedClickListener {
            listeners.forEach { l -> l.onStartTimeClick() }
        }

        rootView.findViewById<Button>(R.id.button_duration).setDebouncedClickListener {
            listeners.forEach { l -> l.onDurationClick() }
        }

        rootView.findViewById<Button>(R.id.button_end_time).setDebouncedClickListener {
            listeners.forEach { l -> l.onEndTimeClick() }
        }

        rootView.findViewById<Button>(R.id.button_reminder).setDebouncedClickListener {
            listeners.forEach { l -> l.onReminderClick() }
        }
        rootView.context?.let { context ->
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The do-not-disturb control is offered only on API 23 and later, and only when some
            // activity can handle the policy-access settings intent; otherwise the whole block is
            // hidden.
            if (SDK_INT >= Build.VERSION_CODES.M
                && Intent(ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS).resolveActivity(
                    context.packageManager
                ) != null
            ) {
                with(rootView.findViewById<Button>(R.id.button_do_not_disturb)) {
                    setOnClickListener {
                        // Listeners are told first; the settings screen is opened afterwards, and
                        // only while policy access has not been granted.
                        listeners.forEach { l -> l.onDoNotDisturbClick() }
                        if (!notificationManager.isNotificationPolicyAccessGranted) {
                            context.run {
                                startActivity(Intent(ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS).apply {
                                    // NEW_TASK is required when startActivity is called from a
                                    // context that may not be an Activity.
                                    flags = FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TOP
                                })
                            }
                        }
                    }
                }
            } else {
                with(rootView.findViewById<LinearLayout>(R.id.block_do_not_disturb)) {
                    visibility = View.GONE
                }
            }
        }
    }

    internal val labelWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            // With a null Editable, toString() on the nullable receiver gives the text "null"
            // rather than throwing.
            val label = s.toString()
            listeners.forEach { l -> l.onLabelChanged(label) }
        }
    }

    /**
     * Any text change in the tag field re-reads all chips, so listeners can get the same list many
     * times.
     */
    internal val tagWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            notifyTagsChanged()
        }
    }

    internal val noteWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            // The field's text is forwarded unchanged as the room.
            listeners.forEach { l -> l.onRoomChanged(s.toString()) }
        }
    }

    /**
     * Each control has one callback; onSaveClick is declared here but not called by this class.
     */
    interface ActivityEditorListener : WeekControlsView.Listener {
        fun onColorClick()
        fun onDurationClick()
        fun onEndTimeClick()
        fun onReminderClick()
        fun onDoNotDisturbClick()
        fun onStartTimeClick()
        fun onLabelChanged(label: String)
        fun onSaveClick()
        fun onSuggestionSelected(item: AutocompleteActivityAdapter.AutocompleteItem)
        fun onRoomChanged(room: String)
        fun onTagsChanged(tags: ArrayList<String>)
    }
}
