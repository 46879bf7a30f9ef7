/*
 * Shows a cycle's activities as a RecyclerView list. Each activity or break sits at an odd
 * position, a day-header row sits at the even position before it, and one "add" row closes the
 * list. Every count, view type, bind and row action is worked out from
 * Controller.getCycleActivities() by dividing the adapter position by two, so that list has to
 * change before the matching notify call. Activity rows send edits through listeners that each
 * holder attaches once, in its init. The adapter-wide fields errorPositions, activityAdded and
 * focusOnNextBind are read during bind to mark label errors and to move focus to a row.
 */
package app.cycle.activity.list

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.recyclerview.widget.RecyclerView
import com.melrotor.timetable.R
import com.google.android.material.textfield.TextInputLayout
import com.hootsuite.nachos.NachoTextView
import app.adapter.AutocompleteActivityAdapter
import app.data.dao.Tag
import app.cycle.CycleElement as Activity
import app.util.IntegerListHolder
import app.util.setDebouncedClickListener

internal class CycleActivityAdapter(val controller: Controller) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Entries are adapter positions, not activity indices, because bind checks them against the
     * holder's adapter position. After a move or delete, an entry marks whatever row now sits at
     * that position.
     */
    val errorPositions: ArrayList<Int> = ArrayList()
    /**
     * Set by the add-activity button. While it is true, binding the row at itemCount - 2 (the last
     * activity) gives that row's label the focus.
     */
    var activityAdded: Boolean = false
    /**
     * Starts true, so the first activity row that gets bound takes label focus and opens the
     * keyboard. Bind clears it after that one use.
     */
    var focusOnNextBind: Boolean = true

    // A day header before every activity, plus the trailing "add" row
    override fun getItemCount(): Int {
        // For example, 3 activities give 7 rows: headers at 0, 2 and 4, activities at 1, 3 and 5,
        // and the add row at 6.
        return controller.getCycleActivities().size * 2 + 1
    }

    /**
     * The add row is checked first because with n activities it sits at 2n, an even position that
     * would otherwise count as a header. For an odd position, position / 2 gives the activity
     * index, so position 5 maps to activity 2.
     */
    override fun getItemViewType(position: Int): Int {
        val type = when {
            position == getItemCount() - 1 -> ITEM_VIEW_TYPE_ADD
            position % 2 != 0 -> {
                val cycleActivity = controller.getCycleActivities()[position / 2]
                if (cycleActivity.isBreak) ITEM_VIEW_TYPE_BREAK else ITEM_VIEW_TYPE_ACTIVITY
            }
            else -> ITEM_VIEW_TYPE_DAY_INFO
        }
        return type
    }

    /**
     * Takes an adapter position, not an activity index.
     */
    fun refreshPosition(position: Int) = notifyItemChanged(position)

    /**
     * With the item animator removed, notifyItemChanged rebinds the row in place instead of
     * running a change animation.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        recyclerView.itemAnimator = null
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The last position is the add row, which has nothing to bind because its buttons are
        // wired in its holder's init.
        if (position < getItemCount() - 1) {
            if (position % 2 == 0) {
                // Bind uses the same parity and isBreak rules as getItemViewType. A holder of the
                // wrong class means an item's type changed without a notify, and that throws here.
                val dayInfoHolder: ViewHolderDayInfo = holder as? ViewHolderDayInfo ?: throw RuntimeException("AdapterCycleActivities : onBindViewHolder(position = $position) expected : ViewHolderDayInfo found : ${holder.javaClass.canonicalName}")
                val textView: TextView = dayInfoHolder.itemView.findViewById(R.id.text_view)
                textView.text = controller.getDayTitle(position / 2)
            } else {
                val cycleActivity: Activity = controller.getCycleActivities()[position / 2]
                if (cycleActivity.isBreak) {
                    val breakHolder: ViewHolderBreak = holder as? ViewHolderBreak ?: throw RuntimeException("AdapterCycleActivities : onBindViewHolder(position = $position) expected : ViewHolderBreak found : ${holder.javaClass.canonicalName}")
                    breakHolder.updateMoveButtons()
                } else {
                    val activityHolder: ViewHolderActivity = holder as? ViewHolderActivity ?: throw RuntimeException("AdapterCycleActivities : onBindViewHolder(position = $position) expected : ViewHolderActivity found : ${holder.javaClass.canonicalName}")
                    with(holder.itemView) {
                        with(findViewById<TextInputLayout>(R.id.text_input_layout_activity_label)) {
                            // The error check uses the row's adapter position, matching how
                            // errorPositions is filled.
                            if (errorPositions.contains(activityHolder.getAdapterPosition())) {
                                error = context.getString(R.string.label_is_mandatory)
                                isErrorEnabled = true
                            } else {
                                error = null
                                isErrorEnabled = false
                            }
                        }
                        // binding stays true while the fields below are filled in code. The
                        // setText calls on the label and room fields also fire the text watchers
                        // attached in init.
                        activityHolder.binding = true
                        activityHolder.updateMoveButtons()
                        // activity is set before the setText calls, so anything that reads
                        // holder.activity during them sees this row's activity, not the one a
                        // recycled holder last showed.
                        activityHolder.activity = cycleActivity
                        // A colour index of -1 means no colour and gives a transparent button. Any
                        // other index picks an entry from IntegerListHolder.integerList, so index
                        // 3 takes its fourth value. That list must already be loaded, because the
                        // !! throws if it is null.
                        findViewById<Button>(R.id.button_color).setBackgroundColor(
                            cycleActivity.getColorListIndex().takeIf { colorIndex -> colorIndex != -1 }?.let { colorIndex -> IntegerListHolder.integerList!![colorIndex] }
                                ?: Color.TRANSPARENT
                        )
                        findViewById<AppCompatAutoCompleteTextView>(R.id.auto_complete_text_activity_label).setText(cycleActivity.label)
                        // If the activity has no tags, the chip field is set to null.
                        findViewById<NachoTextView>(R.id.nacho_text_view_tag).setText(cycleActivity.tags?.map { tag -> tag.label })
                        findViewById<EditText>(R.id.edit_text_room).setText(cycleActivity.description)
                        findViewById<Button>(R.id.button_start_time).text = controller.formatStartTime(cycleActivity)
                        findViewById<Button>(R.id.button_duration).text = controller.formatDuration(cycleActivity)
                        findViewById<Button>(R.id.button_end_time).text = controller.formatEndTime(cycleActivity)
                        findViewById<Button>(R.id.button_reminder).text = controller.formatReminder(cycleActivity)
                        findViewById<Button>(R.id.button_do_not_disturb).text = controller.formatDoNotDisturb(cycleActivity)

                        // Only focusOnNextBind is cleared here. activityAdded stays as it is, so
                        // while it is true the last activity row takes focus again each time it is
                        // rebound. With 3 activities, itemCount is 7 and the last activity is at
                        // 5, which is 7 - 2.
                        if (focusOnNextBind || (activityAdded && activityHolder.getAdapterPosition() == itemCount - 2)) {
                            focusOnNextBind = false

                            with(findViewById<AppCompatAutoCompleteTextView>(R.id.auto_complete_text_activity_label)) {
                                requestFocus()
                                // Posted so it runs on a later pass of the main loop, after
                                // requestFocus and the current layout.
                                post(ShowKeyboardTask(activityHolder))
                            }
                        }

                        // Cleared only after every field above has been set.
                        activityHolder.binding = false
                    }
                }
            }
        }
    }

    /**
     * Any view type other than the first three, which in practice means ITEM_VIEW_TYPE_ADD, gets
     * the add row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_VIEW_TYPE_DAY_INFO -> {
                ViewHolderDayInfo(LayoutInflater.from(parent.context).inflate(R.layout.layout_cycle_activity_list_item_day_info, parent, false))
            }
            ITEM_VIEW_TYPE_ACTIVITY -> {
                val viewActivity = LayoutInflater.from(parent.context).inflate(R.layout.layout_cycle_activity_list_item, parent, false)
                // The time, reminder and do-not-disturb icons are tinted with the label field's
                // hint colour so they match it.
                viewActivity.findViewById<AutoCompleteTextView>(R.id.auto_complete_text_activity_label).let {
                    val hintColor = it.currentHintTextColor
                    viewActivity.findViewById<ImageView>(R.id.image_view_time).drawable.setTint(hintColor)
                    viewActivity.findViewById<ImageView>(R.id.image_view_reminder).drawable.setTint(hintColor)
                    viewActivity.findViewById<ImageView>(R.id.image_view_do_not_disturb).drawable.setTint(hintColor)
                }
                ViewHolderActivity(viewActivity)
            }
            ITEM_VIEW_TYPE_BREAK -> {
                ViewHolderBreak(LayoutInflater.from(parent.context).inflate(R.layout.layout_cycle_activity_list_item_break, parent, false))
            }
            else -> {
                ViewHolderAdd(LayoutInflater.from(parent.context).inflate(R.layout.layout_cycle_activity_list_item_add_something, parent, false))
            }
        }
    }

    internal inner class ViewHolderDayInfo(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Holder for the trailing row, with buttons that add an activity or a break.
     */
    private inner class ViewHolderAdd(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            with (itemView.findViewById<Button>(R.id.button_add_activity)) {
                setDebouncedClickListener {
                    // The flag is set before addActivity, so the bind that follows puts focus on
                    // the new last activity.
                    activityAdded = true
                    controller.addActivity()
                }
            }
            with (itemView.findViewById<Button>(R.id.button_add_break)) {
                setDebouncedClickListener { controller.addBreak() }
            }
        }
    }

    /**
     * Move and delete wiring shared by activity and break rows. Each listener reads
     * getAdapterPosition() when clicked, not when created, so it still finds the right activity
     * after rows shift. Dividing by two turns the position into an activity index.
     */
    internal abstract inner class ViewHolderBase(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<ImageButton>(R.id.button_move_above).setOnClickListener { controller.moveActivityUp(getAdapterPosition() / 2) }
            itemView.findViewById<ImageButton>(R.id.button_move_below).setOnClickListener { controller.moveActivityDown(getAdapterPosition() / 2) }
            itemView.findViewById<ImageButton>(R.id.button_delete).setOnClickListener { controller.deleteActivity(getAdapterPosition() / 2) }
        }

        /**
         * The first activity (position 1) cannot move up, and the last one (itemCount - 2) cannot
         * move down. Disabled buttons are dimmed to half alpha. With a single activity, itemCount
         * is 3 and both buttons at position 1 are disabled. This runs only when the row is bound.
         */
        internal fun updateMoveButtons() {
            if (getAdapterPosition() != 1) {
                with(itemView.findViewById<ImageButton>(R.id.button_move_above)) {
                    isEnabled = true
                    alpha = 1f
                }
            } else {
                with(itemView.findViewById<ImageButton>(R.id.button_move_above)) {
                    isEnabled = false
                    alpha = 0.5f
                }
            }
            if (getAdapterPosition() != getItemCount() - 2) {
                with(itemView.findViewById<ImageButton>(R.id.button_move_below)) {
                    isEnabled = true
                    alpha = 1f
                }
            } else {
                with(itemView.findViewById<ImageButton>(R.id.button_move_below)) {
                    isEnabled = false
                    alpha = 0.5f
                }
            }
        }
    }

    private inner class ViewHolderBreak(itemView: View) : ViewHolderBase(itemView)

    internal inner class ViewHolderActivity(itemView: View) : ViewHolderBase(itemView) {
        /**
         * True only while onBindViewHolder is filling this row's fields.
         */
        var binding: Boolean = false
        /**
         * Null until the holder is first bound, and then replaced on each bind.
         */
        var activity: Activity? = null
        val adapter get() = this@CycleActivityAdapter

        init {
            itemView.findViewById<AppCompatAutoCompleteTextView>(R.id.auto_complete_text_activity_label).apply {
                setAdapter(controller.getLabelSuggestions())
                onItemClickListener = SuggestionClickListener(this@ViewHolderActivity)
                setOnEditorActionListener(TagEditorActionListener(this@ViewHolderActivity))
                addTextChangedListener(TitleWatcher(this@ViewHolderActivity))
            }
            itemView.findViewById<NachoTextView>(R.id.nacho_text_view_tag).apply {
                setAdapter(controller.getTagSuggestions())
                addChipTerminator(' ', 0)
                addChipTerminator(';', 0)
                addChipTerminator('\n', 0)
                onFocusChangeListener = FocusChangeListener(this@ViewHolderActivity)
                enableEditChipOnTouch(false, true)
                imeOptions = imeOptions or EditorInfo.IME_ACTION_DONE
                setOnEditorActionListener(TagSubmitListener(this@ViewHolderActivity))
            }
            itemView.findViewById<View>(R.id.button_color).setDebouncedClickListener { ColorClickHandler(this@ViewHolderActivity).invoke(it) }
            itemView.findViewById<EditText>(R.id.edit_text_room).apply { addTextChangedListener(LocationWatcher(this@ViewHolderActivity)) }
            itemView.findViewById<View>(R.id.button_start_time).setDebouncedClickListener { StartTimeClickHandler(this@ViewHolderActivity).invoke(it) }
            itemView.findViewById<View>(R.id.button_duration).setDebouncedClickListener { DurationClickHandler(this@ViewHolderActivity).invoke(it) }
            itemView.findViewById<View>(R.id.button_end_time).setDebouncedClickListener { EndTimeClickHandler(this@ViewHolderActivity).invoke(it) }
            itemView.findViewById<View>(R.id.button_reminder).setDebouncedClickListener { ReminderClickHandler(this@ViewHolderActivity).invoke(it) }

            // The do-not-disturb button is wired only on API 23 (M) and above, and only when some
            // activity can handle the notification-policy-access settings intent. Otherwise the
            // whole block is hidden.
            itemView.context?.let { context ->
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val canResolveIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS).resolveActivity(context.packageManager) != null
                if (canResolveIntent) {
                    itemView.findViewById<Button>(R.id.button_do_not_disturb).setOnClickListener(DoNotDisturbClickListener(this@ViewHolderActivity, notificationManager, context))
                } else {
                    itemView.findViewById<LinearLayout>(R.id.block_do_not_disturb).visibility = View.GONE
                }
            }
        }

        /**
         * Works on the holder passed in, not on this. Any text not yet made into a chip is turned
         * into one, then the activity's tags are replaced with one Tag per chip label. If that
         * holder has no activity, nothing is stored.
         */
        internal fun saveTags(viewHolder: ViewHolderActivity) {
            viewHolder.itemView.findViewById<NachoTextView>(R.id.nacho_text_view_tag).apply {
                // Unterminated text is chipified before the chips are read.
                chipifyAllUnterminatedTokens()
                viewHolder.activity?.tags = ArrayList(this.allChips.map { chip -> Tag(label = chip.text.toString()) })
            }
        }
    }

    /**
     * Indices passed through this interface are activity indices (adapter position / 2); the
     * per-row actions get the row's adapter position and its activity.
     */
    internal interface Controller {
        fun addActivity()
        fun addBreak()
        fun deleteActivity(index: Int)
        fun formatDoNotDisturb(cycleActivity: Activity): String
        fun formatDuration(cycleActivity: Activity): String
        fun formatEndTime(cycleActivity: Activity): String
        fun formatReminder(cycleActivity: Activity): String
        fun formatStartTime(cycleActivity: Activity): String
        /**
         * Read on every count, view type and bind, so it must return the list the rows currently
         * show.
         */
        fun getCycleActivities(): ArrayList<Activity>
        /**
         * Receives an activity index, which is position / 2 of the header row.
         */
        fun getDayTitle(index: Int): String
        fun getLabelSuggestions(): AutocompleteActivityAdapter
        fun getTagSuggestions(): ArrayAdapter<String>
        /**
         * The pick methods below get the row's adapter position, and the activity, which can be
         * null if the row was never bound.
         */
        fun pickEndTime(position: Int, activity: Activity?)
        fun moveActivityDown(index: Int)
        fun moveActivityUp(index: Int)
        fun pickReminder(position: Int, activity: Activity?)
        /**
         * Takes the activity and the suggestion chosen from the label suggestions.
         */
        fun applySuggestion(activity: Activity, autocompleteItem: AutocompleteActivityAdapter.AutocompleteItem)
        fun pickDuration(position: Int, activity: Activity?)
        fun pickColor(position: Int, activity: Activity?)
        fun pickStartTime(position: Int, activity: Activity?)
    }

    /**
     * View-type ids for getItemViewType and onCreateViewHolder. Their values only need to be
     * distinct.
     */
    private companion object {
        private const val ITEM_VIEW_TYPE_DAY_INFO: Int = 1
        private const val ITEM_VIEW_TYPE_ACTIVITY: Int = 2
        private const val ITEM_VIEW_TYPE_BREAK: Int = 3
        private const val ITEM_VIEW_TYPE_ADD: Int = 4
    }
}
