/*
 * Shows a radio list of alarm sounds headed by a default row, with one row checked by id. Each
 * created row gets a RingtoneClickListener that updates selectedId and refreshes rows, and the
 * holder's ringtone, null for the default row, tells which sound a row carries.
 */
package d.a.a.a.alarmpicker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrotor.timetable.R

class AlarmRingtoneAdapter(
    val listener: Listener,
    val alarmRingtones: ArrayList<AlarmRingtone>,
    var selectedId: Int
): RecyclerView.Adapter<AlarmRingtoneAdapter.ViewHolder>() {
    interface Listener {
        fun onRingtoneSelected(ringtone: AlarmRingtone?)
    }

    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        var ringtone: AlarmRingtone? = null
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder = ViewHolder(LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.dialog_fragment_sound_picker_list_item, viewGroup, false))
        viewHolder.itemView.setOnClickListener(RingtoneClickListener(this, viewHolder))
        return viewHolder
    }

    // The first row stands for the default alarm sound
    override fun getItemCount(): Int = alarmRingtones.size + 1

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val context = viewHolder.itemView.context

        if (position == 0) {
            viewHolder.ringtone = null
            viewHolder.itemView.findViewById<TextView>(R.id.text_view).text = context.getString(R.string.default_alarm_sound)
        } else {
            // Adapter position is one ahead of the list index because of the default row.
            viewHolder.ringtone = alarmRingtones[position - 1]
            viewHolder.itemView.findViewById<TextView>(R.id.text_view).text = viewHolder.ringtone?.name
        }

        // The default row counts as id 0, so it is checked when selectedId is 0; with selectedId
        // 3, only the row whose ringtone has id 3 is checked.
        viewHolder.itemView.findViewById<RadioButton>(R.id.radio_button).isChecked = viewHolder.ringtone?.id ?: 0 == selectedId
    }
}
