// Stands in for the Kotlin Android Extensions plugin's synthetic view properties.
package kotlinx.android.synthetic.main.view_similar_activity.view

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.google.android.material.chip.ChipGroup
import com.melrotor.timetable.R

/**
 * Each getter declares a non-null type, so an id missing from the view tree throws on access,
 * whereas the plugin's synthetic properties are platform-typed and return null.
 */
val View.checkbox: CheckBox get() = findViewById(R.id.checkbox)
val View.new_color: View get() = findViewById(R.id.new_color)
val View.old_color: View get() = findViewById(R.id.old_color)
val View.chip_group_tag: ChipGroup get() = findViewById(R.id.chip_group_tag)
val View.block_color: View get() = findViewById(R.id.block_color)
val View.block_do_not_disturb: View get() = findViewById(R.id.block_do_not_disturb)
val View.block_duration: View get() = findViewById(R.id.block_duration)
val View.block_label: View get() = findViewById(R.id.block_label)
val View.block_reminder: View get() = findViewById(R.id.block_reminder)
val View.block_room: View get() = findViewById(R.id.block_room)
val View.block_tags: View get() = findViewById(R.id.block_tags)
val View.button_color: View get() = findViewById(R.id.button_color)
val View.button_do_not_disturb: View get() = findViewById(R.id.button_do_not_disturb)
val View.button_duration: View get() = findViewById(R.id.button_duration)
val View.button_label: View get() = findViewById(R.id.button_label)
val View.button_reminder: View get() = findViewById(R.id.button_reminder)
val View.button_room: View get() = findViewById(R.id.button_room)
val View.button_tags: View get() = findViewById(R.id.button_tags)
val View.checkbox_color: CheckBox get() = findViewById(R.id.checkbox_color)
val View.checkbox_do_not_disturb: CheckBox get() = findViewById(R.id.checkbox_do_not_disturb)
val View.checkbox_duration: CheckBox get() = findViewById(R.id.checkbox_duration)
val View.checkbox_label: CheckBox get() = findViewById(R.id.checkbox_label)
val View.checkbox_reminder: CheckBox get() = findViewById(R.id.checkbox_reminder)
val View.checkbox_room: CheckBox get() = findViewById(R.id.checkbox_room)
val View.checkbox_tags: CheckBox get() = findViewById(R.id.checkbox_tags)
val View.text_view_do_not_disturb: TextView get() = findViewById(R.id.text_view_do_not_disturb)
val View.text_view_duration: TextView get() = findViewById(R.id.text_view_duration)
val View.text_view_label: TextView get() = findViewById(R.id.text_view_label)
val View.text_view_reminder: TextView get() = findViewById(R.id.text_view_reminder)
val View.text_view_room: TextView get() = findViewById(R.id.text_view_room)
