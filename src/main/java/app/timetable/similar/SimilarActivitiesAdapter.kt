/*
 * Builds a RecyclerView list of timetable activities similar to an edited element, so the user can
 * choose, per activity and per field, which of the new values to copy onto each one. When the
 * adapter is built, computeChangedFields compares the element holding the new values
 * (dummyElement) with the original to find which fields changed. It then compares each candidate
 * with both elements to decide which of those fields apply to it and which start selected, and
 * drops candidates where none apply. Each row shows one block per applicable field, with the old
 * value struck through and an arrow to the new value. The master and per-field checkboxes write
 * into the row's ActivityUpdate, and the view holder's updating flag stops bind and syncCheckbox
 * from re-entering each other through checkbox listeners.
 */
package app.timetable.similar

import android.content.res.ColorStateList
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat.getColor
import androidx.recyclerview.widget.RecyclerView
import d.a.a.a.alarmpicker.AlarmRingtone
import app.alarm.ringtone.NotificationSound
import app.cycle.CycleElement
import app.element.TimetableElement
import app.reminder.Reminder
import app.timetable.similar.SimilarActivitiesAdapter.ChangedField.*
import app.util.DateFormatter
import app.util.IntegerListHolder
import com.melrotor.timetable.R
import com.google.android.material.chip.Chip
import kotlinx.android.synthetic.main.view_similar_activity.view.*

class SimilarActivitiesAdapter(originalTimetableElement: TimetableElement, dummyTimetableElementWithNewFields: TimetableElement, similarActivitiesToUpdateToFilter: ArrayList<TimetableElement>): RecyclerView.Adapter<SimilarActivitiesAdapter.SimilarActivityViewHolder>() {

    // Read when the adapter is built, and originalElement also when the rows are built below; bind
    // and syncCheckbox read dummyElement later, so reassigning it changes only the new values
    // shown, not changedFields or the rows' field sets.
    var originalElement = originalTimetableElement
    var dummyElement = dummyTimetableElementWithNewFields
    // Fields where the new values differ from the original; only these fields can ever appear in
    // any row.
    val changedFields = computeChangedFields(dummyElement, originalElement)

    // Example: original label "Math", room "A1"; new label "Maths", room "A3"; candidate label
    // "Math", room "B2". changedFields is {LABEL, ROOM}, and the candidate differs from the new
    // values in both. It differs from the original only in ROOM, so selectedFields is {LABEL}.
    val similarActivities: ArrayList<ActivityUpdate> = similarActivitiesToUpdateToFilter
        .map {
            // Intersecting with changedFields keeps out fields the edit did not touch, even when
            // the candidate already differs in them.
            val fields = computeChangedFields(dummyElement, it).filter { changedField -> changedFields.contains(changedField) }.toHashSet()
            // Preselect only the fields in which this activity still matches the original element
            val originalChangedFields = computeChangedFields(originalElement, it)
            val selectedFields = fields.filter { changedField -> !originalChangedFields.contains(changedField) }.toHashSet()
            // ActivityUpdate marks the row selected exactly when at least one field was
            // preselected.
            ActivityUpdate(it, fields, selectedFields)
        }
        .filter { it.fields.isNotEmpty() }
        .toCollection(ArrayList())

    override fun getItemCount(): Int = similarActivities.size

    override fun onBindViewHolder(holder: SimilarActivityViewHolder, position: Int) {
        // The current dummyElement is passed on each bind, so rows always show its values as the
        // new side.
        holder.bind(dummyElement, similarActivities[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimilarActivityViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_similar_activity, parent, false)
        val viewHolder = SimilarActivityViewHolder(view)

        // bind sets this checkbox, which fires this listener; updating is true during bind and
        // syncCheckbox, so those programmatic changes are ignored here and only user taps change
        // the selection.
        viewHolder.itemView.checkbox.setOnCheckedChangeListener { _, isChecked ->
            if (viewHolder.item != null && !viewHolder.updating) {
                viewHolder.updating = true
                viewHolder.item!!.selected = isChecked
                // Checking the master box selects every applicable field; unchecking it clears
                // them all.
                if (isChecked && viewHolder.item!!.fields.size != viewHolder.item!!.selectedFields.size) {
                    viewHolder.item!!.selectedFields.addAll(viewHolder.item!!.fields)
                }
                if (!isChecked && viewHolder.item!!.selectedFields.isNotEmpty()) {
                    viewHolder.item!!.selectedFields.clear()
                }
                // Rebinding refreshes each field checkbox and its enabled state. The field
                // listeners fire during this but only add or remove what is already in the set,
                // and their syncCheckbox calls return early while updating is true.
                viewHolder.bind(dummyElement, viewHolder.item!!)
                viewHolder.updating = false
            }
        }

        // Each per-field listener keeps selectedFields in step with its checkbox, then
        // syncCheckbox updates the master box and the row's selected flag.
        viewHolder.itemView.checkbox_label.setOnCheckedChangeListener { _, isChecked->
            if (viewHolder.item != null) {
                if (isChecked) {
                    viewHolder.item!!.selectedFields.add(LABEL)
                } else {
                    viewHolder.item!!.selectedFields.remove(LABEL)
                }
                viewHolder.syncCheckbox()
            }
        }

        viewHolder.itemView.checkbox_color.setOnCheckedChangeListener { _, isChecked->
            if (viewHolder.item != null) {
                if (isChecked) {
                    viewHolder.item!!.selectedFields.add(COLOR_INDEX)
                } else {
                    viewHolder.item!!.selectedFields.remove(COLOR_INDEX)
                }
                viewHolder.syncCheckbox()
            }
        }

        viewHolder.itemView.checkbox_tags.setOnCheckedChangeListener { _, isChecked->
            if (viewHolder.item != null) {
                if (isChecked) {
                    viewHolder.item!!.selectedFields.add(TAGS)
                } else {
                    viewHolder.item!!.selectedFields.remove(TAGS)
                }
                viewHolder.syncCheckbox()
            }
        }

        viewHolder.itemView.checkbox_room.setOnCheckedChangeListener { _, isChecked->
            if (viewHolder.item != null) {
                if (isChecked) {
                    viewHolder.item!!.selectedFields.add(ROOM)
                } else {
                    viewHolder.item!!.selectedFields.remove(ROOM)
                }
                viewHolder.syncCheckbox()
            }
        }

        viewHolder.itemView.checkbox_duration.setOnCheckedChangeListener { _, isChecked->
            if (viewHolder.item != null) {
                if (isChecked) {
                    viewHolder.item!!.selectedFields.add(DURATION_IN_MINUTE)
                } else {
                    viewHolder.item!!.selectedFields.remove(DURATION_IN_MINUTE)
                }
                viewHolder.syncCheckbox()
            }
        }

        viewHolder.itemView.checkbox_reminder.setOnCheckedChangeListener { _, isChecked->
            if (viewHolder.item != null) {
                if (isChecked) {
                    viewHolder.item!!.selectedFields.add(REMINDER)
                } else {
                    viewHolder.item!!.selectedFields.remove(REMINDER)
                }
                viewHolder.syncCheckbox()
            }
        }

        viewHolder.itemView.checkbox_do_not_disturb.setOnCheckedChangeListener { _, isChecked->
            if (viewHolder.item != null) {
                if (isChecked) {
                    viewHolder.item!!.selectedFields.add(DO_NOT_DISTURB)
                } else {
                    viewHolder.item!!.selectedFields.remove(DO_NOT_DISTURB)
                }
                viewHolder.syncCheckbox()
            }
        }

        // Tapping a field's row label toggles that field's checkbox, which in turn runs the
        // listener above.
        viewHolder.itemView.button_label.setOnClickListener {
            viewHolder.itemView.checkbox_label.isChecked = !viewHolder.itemView.checkbox_label.isChecked
        }
        viewHolder.itemView.button_room.setOnClickListener {
            viewHolder.itemView.checkbox_room.isChecked = !viewHolder.itemView.checkbox_room.isChecked
        }
        viewHolder.itemView.button_tags.setOnClickListener {
            viewHolder.itemView.checkbox_tags.isChecked = !viewHolder.itemView.checkbox_tags.isChecked
        }
        viewHolder.itemView.button_color.setOnClickListener {
            viewHolder.itemView.checkbox_color.isChecked = !viewHolder.itemView.checkbox_color.isChecked
        }
        viewHolder.itemView.button_reminder.setOnClickListener {
            viewHolder.itemView.checkbox_reminder.isChecked = !viewHolder.itemView.checkbox_reminder.isChecked
        }
        viewHolder.itemView.button_duration.setOnClickListener {
            viewHolder.itemView.checkbox_duration.isChecked = !viewHolder.itemView.checkbox_duration.isChecked
        }
        viewHolder.itemView.button_do_not_disturb.setOnClickListener {
            viewHolder.itemView.checkbox_do_not_disturb.isChecked = !viewHolder.itemView.checkbox_do_not_disturb.isChecked
        }

        // Blocks for fields outside changedFields are hidden once, when the holder is created.
        // bind also hides any block whose field this row lacks, and every row's fields are a
        // subset of changedFields.
        if (!changedFields.contains(LABEL)) {
            viewHolder.itemView.block_label.visibility = View.GONE
        }
        if (!changedFields.contains(COLOR_INDEX)) {
            viewHolder.itemView.block_color.visibility = View.GONE
        }
        if (!changedFields.contains(TAGS)) {
            viewHolder.itemView.block_tags.visibility = View.GONE
        }
        if (!changedFields.contains(ROOM)) {
            viewHolder.itemView.block_room.visibility = View.GONE
        }
        if (!changedFields.contains(DURATION_IN_MINUTE)) {
            viewHolder.itemView.block_duration.visibility = View.GONE
        }
        if (!changedFields.contains(REMINDER)) {
            viewHolder.itemView.block_reminder.visibility = View.GONE
        }
        if (!changedFields.contains(DO_NOT_DISTURB)) {
            viewHolder.itemView.block_do_not_disturb.visibility = View.GONE
        }

        return viewHolder
    }

    // Returns the fields in which the two elements differ. The room shown to the user is compared
    // through description, and do-not-disturb is compared through isBreak.
    fun computeChangedFields(element: TimetableElement, other: TimetableElement): HashSet<ChangedField> {
        val changedFields = HashSet<ChangedField>()

        if (element.label != other.label) {
            changedFields.add(LABEL)
        }
        if (element.colorIndex != other.colorIndex) {
            changedFields.add(COLOR_INDEX)
        }
        // Differing tag counts count as a change at once, with no label comparison.
        if (element.tags.size != other.tags.size) {
            changedFields.add(TAGS)
        }
        if (element.description != other.description) {
            changedFields.add(ROOM)
        }
        if (element.durationInMinutes != other.durationInMinutes) {
            changedFields.add(DURATION_IN_MINUTE)
        }
        // Any difference in activity, type, timing or either ringtone id counts as a single
        // REMINDER change.
        if (element.reminder.reminderIsActive != other.reminder.reminderIsActive ||
            element.reminder.reminderIsAlarm != other.reminder.reminderIsAlarm ||
            element.reminder.reminderTimerInMinutes != other.reminder.reminderTimerInMinutes ||
            element.reminder.notificationRingtoneId != other.reminder.notificationRingtoneId ||
            element.reminder.alarmRingtoneId != other.reminder.alarmRingtoneId) {
            changedFields.add(REMINDER)
        }
        if (element.isBreak != other.isBreak) {
            changedFields.add(DO_NOT_DISTURB)
        }
        // With equal counts, tags count as changed only if some label of other is missing from
        // element. Example: element [a, b] and other [a, c]: c is not in element, so TAGS is
        // added.
        if (!changedFields.contains(TAGS)) {
            val elementTagLabels = element.tags.map { it.label }
            val otherTagLabels = other.tags.map { it.label }
            if (otherTagLabels.any { !elementTagLabels.contains(it) }) {
                changedFields.add(TAGS)
            }
        }

        return changedFields
    }

    // True while at least one row is selected; a row stops being selected when its last field
    // checkbox is unchecked.
    fun hasSelectedItems(): Boolean = similarActivities.any { it.selected }

    inner class SimilarActivityViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * True while bind or syncCheckbox is running, so the listeners can tell the code's own
         * checkbox changes from the user's.
         */
        var updating = false
        /**
         * Row currently shown; null until the first bind, and listeners do nothing while it is
         * null.
         */
        var item: ActivityUpdate? = null

        /**
         * Sets the name, the master checkbox and then each field block from activityUpdate. Field
         * checkboxes are enabled only while the row is selected, so a row's fields can be chosen
         * one by one only after the row itself is checked.
         */
        fun bind(dummyTimetableElementWithNewFields: TimetableElement, activityUpdate: ActivityUpdate) {
            updating = true
            val element = activityUpdate.element
            val fields = activityUpdate.fields
            // Returns before item is set when the view has no context.
            val context = this.itemView.context ?: return

            item = activityUpdate
            this.itemView.checkbox.text = element.getDisplayName2(context)
            this.itemView.checkbox.isChecked = activityUpdate.selected

            if (fields.contains(LABEL)) {
                this.itemView.block_label.visibility = View.VISIBLE
                this.itemView.checkbox_label.isChecked = activityUpdate.selectedFields.contains(LABEL)
                this.itemView.checkbox_label.isEnabled = activityUpdate.selected
                // Old value struck through and in italics, then an arrow, then the new value;
                // fromHtml turns the markup into styled text.
                this.itemView.text_view_label.text = fromHtml("<s><i>${element.label}</i></s> ${context.getString(R.string.right_arrow)} ${dummyTimetableElementWithNewFields.label}")
            } else {
                this.itemView.block_label.visibility = View.GONE
            }
            if (fields.contains(COLOR_INDEX)) {
                this.itemView.block_color.visibility = View.VISIBLE
                this.itemView.checkbox_color.isChecked = activityUpdate.selectedFields.contains(COLOR_INDEX)
                this.itemView.checkbox_color.isEnabled = activityUpdate.selected
                // A colour list index (indexInCycle) of -1 is drawn as transparent; any other value
                // indexes IntegerListHolder.integerList, which must be loaded by then.
                // A cycle element's own colour index is apart from its indexInCycle.
                val oldColorIndex = (element as? CycleElement)?.getColorListIndex() ?: element.indexInCycle
                this.itemView.old_color.setBackgroundColor(if (oldColorIndex == -1) Color.TRANSPARENT else IntegerListHolder.integerList!![oldColorIndex])
                this.itemView.new_color.setBackgroundColor(if (dummyTimetableElementWithNewFields.indexInCycle == -1) Color.TRANSPARENT else IntegerListHolder.integerList!![dummyTimetableElementWithNewFields.indexInCycle])
            } else {
                this.itemView.block_color.visibility = View.GONE
            }
            if (fields.contains(TAGS)) {
                this.itemView.block_tags.visibility = View.VISIBLE
                this.itemView.checkbox_tags.isChecked = activityUpdate.selectedFields.contains(TAGS)
                this.itemView.checkbox_tags.isEnabled = activityUpdate.selected

                // Tag differences are shown by label: old labels missing from the new element on
                // red chips with a strike-through, new labels missing from the old one on green
                // chips, each group sorted.
                val originalTags = element.tags.map { it.label }
                val onlyInOld = ArrayList<String>()
                val onlyInNew = ArrayList<String>()

                dummyTimetableElementWithNewFields.tags.map { it.label }.forEach {
                    if (!originalTags.contains(it)) {
                        onlyInNew.add(it)
                    }
                }
                originalTags.forEach {
                    if (!dummyTimetableElementWithNewFields.tags.map { tag -> tag.label }.contains(it)) {
                        onlyInOld.add(it)
                    }
                }
                // The block can still be hidden while TAGS applies. Example: old tags [a, a] and
                // new tags [a] differ in count, yet every label is found on both sides, so both
                // lists stay empty.
                if (onlyInOld.size == 0 && onlyInNew.size == 0) {
                    this.itemView.block_tags.visibility = View.GONE
                } else {
                    // Chips from an earlier bind of this recycled view are removed before the new
                    // ones are added.
                    this.itemView.chip_group_tag.removeAllViews()
                    this.itemView.block_tags.visibility = View.VISIBLE
                    onlyInOld.sortedBy { it }.forEach {
                        val chip = Chip(itemView.context, null)
                        chip.chipBackgroundColor = ColorStateList.valueOf(getColor(itemView.context, R.color.error_text_color))
                        chip.text = fromHtml("<s><i>$it</i></s>")
                        this.itemView.chip_group_tag.addView(chip)
                    }
                    onlyInNew.sortedBy { it }.forEach {
                        val chip = Chip(itemView.context, null)
                        chip.chipBackgroundColor = ColorStateList.valueOf(getColor(itemView.context, R.color.super_green))
                        chip.text = it
                        this.itemView.chip_group_tag.addView(chip)
                    }
                }
            } else {
                this.itemView.block_tags.visibility = View.GONE
            }
            if (fields.contains(ROOM)) {
                this.itemView.block_room.visibility = View.VISIBLE
                this.itemView.checkbox_room.isChecked = activityUpdate.selectedFields.contains(ROOM)
                this.itemView.checkbox_room.isEnabled = activityUpdate.selected
                this.itemView.text_view_room.text = fromHtml("${context.getString(R.string.room_two_points)} <s><i>${element.description}</i></s> ${context.getString(R.string.right_arrow)} ${dummyTimetableElementWithNewFields.description}")
            } else {
                this.itemView.block_room.visibility = View.GONE
            }
            if (fields.contains(DURATION_IN_MINUTE)) {
                this.itemView.block_duration.visibility = View.VISIBLE
                this.itemView.checkbox_duration.isChecked = activityUpdate.selectedFields.contains(DURATION_IN_MINUTE)
                this.itemView.checkbox_duration.isEnabled = activityUpdate.selected
                this.itemView.text_view_duration.text = fromHtml("<s><i>${DateFormatter.formatDuration(element.durationInMinutes)}</i></s> ${context.getString(R.string.right_arrow)} ${DateFormatter.formatDuration(dummyTimetableElementWithNewFields.durationInMinutes)}")
            } else {
                this.itemView.block_duration.visibility = View.GONE
            }
            if (fields.contains(REMINDER)) {
                this.itemView.block_reminder.visibility = View.VISIBLE
                this.itemView.checkbox_reminder.isChecked = activityUpdate.selectedFields.contains(REMINDER)
                this.itemView.checkbox_reminder.isEnabled = activityUpdate.selected

                // Turns a reminder into display text. alarmSoundTitle is called only for an alarm
                // reminder; a notification reminder takes its name from NotificationSound.
                fun getReminderText(reminder: Reminder, alarmSoundTitle: () -> String): String {
                    val reminderText = if (reminder.reminderIsActive) {
                        // Example: 90 minutes gives hours 1 and minutes 30, so the text is "one
                        // hour and 30 minutes before"; 45 gives only the minutes branch; 0 gives
                        // the "when it starts" text.
                        val hours = reminder.reminderTimerInMinutes / 60
                        val minutes = reminder.reminderTimerInMinutes % 60
                        if (hours == 0 && minutes == 0) {
                            context.getString(R.string.when_it_starts)
                        } else if (hours > 0) {
                            val textHours = if (hours == 1) {
                                context.getString(R.string.one_hour)
                            } else {
                                context.getString(R.string.d_hours, hours)
                            }
                            if (minutes == 0) {
                                context.getString(R.string.s_before, textHours)
                            } else {
                                if (minutes == 1) {
                                    context.getString(R.string.s_and_s_before, textHours, context.getString(R.string.one_minute))
                                } else {
                                    context.getString(R.string.s_and_s_before, textHours, context.getString(R.string.d_minutes, minutes))
                                }
                            }
                        } else {
                            val textMinutes = if (minutes == 1) {
                                context.getString(R.string.one_minute)
                            } else {
                                context.getString(R.string.d_minutes, minutes)
                            }
                            context.getString(R.string.s_before, textMinutes)
                        }
                    } else {
                        // An inactive reminder returns at once, without the type and sound parts
                        // added below.
                        return context.getString(R.string.no_reminder)
                    }
                    // Fills the template with the reminder type (alarm or notification), the
                    // timing text and the sound name.
                    return context.getString(
                        R.string.reminder_type_and_time_and_sound,
                        if (reminder.reminderIsAlarm) {
                            context.getString(R.string.alarm)
                        } else {
                            context.getString(R.string.notification)
                        },
                        reminderText,
                        if (reminder.reminderIsAlarm) {
                            alarmSoundTitle()
                        } else {
                            NotificationSound.getDisplayName(context, reminder.notificationRingtoneId)
                        }
                    )
                }

                val oldReminder = getReminderText(element.reminder) {
                    AlarmRingtone.getRingtoneName(context, element.reminder.alarmRingtoneId)
                }
                // The new side uses the new element's own alarm ringtone title.
                val newReminder = getReminderText(dummyTimetableElementWithNewFields.reminder) {
                    AlarmRingtone.getRingtoneName(context, dummyTimetableElementWithNewFields.reminder.alarmRingtoneId)
                }
                // Old reminder text struck through and in italics, then the arrow, then the new
                // reminder text.
                this.itemView.text_view_reminder.text = fromHtml("<s><i>$oldReminder</i></s> ${context.getString(R.string.right_arrow)} $newReminder")
            } else {
                this.itemView.block_reminder.visibility = View.GONE
            }
            if (fields.contains(DO_NOT_DISTURB)) {
                this.itemView.block_do_not_disturb.visibility = View.VISIBLE
                this.itemView.checkbox_do_not_disturb.isChecked = activityUpdate.selectedFields.contains(DO_NOT_DISTURB)
                this.itemView.checkbox_do_not_disturb.isEnabled = activityUpdate.selected
                // isBreak is shown as the do-not-disturb value, as on or off on each side.
                this.itemView.text_view_do_not_disturb.text = fromHtml("${context.getString(R.string.do_not_disturb_two_points)} <s><i>${if (element.isBreak) context.getString(R.string.on) else context.getString(R.string.off)}</i></s> ${context.getString(R.string.right_arrow)} ${if (dummyTimetableElementWithNewFields.isBreak) context.getString(R.string.on) else context.getString(R.string.off)}")
            } else {
                this.itemView.block_do_not_disturb.visibility = View.GONE
            }
            updating = false
        }

        /**
         * Sets the row's selected flag and the master checkbox from whether any field is selected.
         * It returns at once while updating is true, so field listeners fired from bind or the
         * master listener do not run it again.
         */
        fun syncCheckbox() {
            if (updating) return
            updating = true
            // Example: unchecking the last selected field makes old true and new false, so the
            // master box is unchecked. Its listener is skipped because updating is true, and the
            // rebind below disables the field checkboxes.
            val oldHasSelectedFields = item?.selected == true
            val newHasSelectedFields = (item?.selectedFields?.size ?: 0) > 0
            item?.selected = newHasSelectedFields
            this.itemView.checkbox.isChecked = item?.selected == true
            // A full rebind is needed only when selected flips, since that changes the enabled
            // state of every field checkbox.
            if (oldHasSelectedFields != newHasSelectedFields) {
                item?.let { bind(dummyElement, it) }
            }
            updating = false
        }
    }

    // Selection state for one row: the similar element, the fields that can be updated and the
    // fields currently chosen.
    class ActivityUpdate(timetableElement: TimetableElement, fields: HashSet<ChangedField>, selectedFields: HashSet<ChangedField>) {

        val element = timetableElement
        val fields = fields
        /**
         * The same set that was passed in, changed directly by the checkbox listeners.
         */
        val selectedFields = selectedFields
        val originalSelectedFields = HashSet(selectedFields)
        /**
         * Starts true only when some field was preselected. After that, syncCheckbox and the
         * master checkbox listener keep it in step with selectedFields.
         */
        var selected = selectedFields.isNotEmpty()
    }

    // One entry per field block in the row layout; ROOM is read from description and
    // DO_NOT_DISTURB from isBreak.
    enum class ChangedField {
        LABEL,
        COLOR_INDEX,
        TAGS,
        ROOM,
        DURATION_IN_MINUTE,
        REMINDER,
        DO_NOT_DISTURB
    }
}

// Html.fromHtml(String) is deprecated from API 24 on
@Suppress("DEPRECATION")
private fun fromHtml(html: String): Spanned =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // On API 24 and above the compact mode is used for the struck-through old value and arrow
        // text.
        Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT)
    } else {
        Html.fromHtml(html)
    }
