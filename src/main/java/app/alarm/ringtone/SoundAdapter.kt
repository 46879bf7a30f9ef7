/*
 * Binds the sound list into radio-button rows, with an extra default row at position 0 ahead of
 * the catalogue entries. Each holder remembers the sound it shows. Its click listener is attached
 * once, at creation, and reports whatever sound is bound at click time.
 */
package app.alarm.ringtone

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrotor.timetable.R

class SoundAdapter(
    val listener: SoundSelectionListener,
    val alarmRingtones: ArrayList<NotificationSound>,
    selectedId: Int,
) : RecyclerView.Adapter<SoundAdapter.SoundHolder>() {

    /**
     * Id of the checked row, where the default row counts as DEFAULT_SOUND_ID. SoundClickListener
     * changes it and refreshes the affected rows.
     */
    var selectedId = selectedId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SoundHolder {
        val inflater = LayoutInflater.from(parent.context)
        val layoutView = inflater.inflate(
            R.layout.dialog_fragment_sound_picker_list_item,
            parent,
            false
        )
        val holder = SoundHolder(layoutView)
        layoutView.setOnClickListener(SoundClickListener(this, holder))
        return holder
    }

    override fun getItemCount(): Int {
        return alarmRingtones.size + 1
    }

    override fun onBindViewHolder(holder: SoundHolder, position: Int) {
        val context = holder.itemView.context
        if (position == 0) {
            holder.sound = null
            holder.itemView.findViewById<TextView>(R.id.text_view).text =
                context.getString(R.string.default_notification_sound)
        } else {
            // Positions are shifted by one for the default row: position 3 shows
            // alarmRingtones[2].
            val sound = alarmRingtones[position - 1]
            holder.sound = sound
            holder.itemView.findViewById<TextView>(R.id.text_view).text =
                NotificationSound.getDisplayName(holder.itemView.context, sound.id)
        }
        // The default row compares DEFAULT_SOUND_ID, so it is checked when selectedId is 0.
        holder.itemView.findViewById<RadioButton>(R.id.radio_button).isChecked =
            (holder.sound?.id ?: NotificationSound.DEFAULT_SOUND_ID) == selectedId
    }

    interface SoundSelectionListener {
        fun onSoundSelected(alarmRingtone: NotificationSound?)
    }

    class SoundHolder(view: View) : RecyclerView.ViewHolder(view) {
        var sound: NotificationSound? = null
    }
}
