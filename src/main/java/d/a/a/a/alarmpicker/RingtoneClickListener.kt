/*
 * On a tap, stores the row's sound id as selected, redraws the previous and new rows, then informs
 * the adapter's listener.
 */
package d.a.a.a.alarmpicker

import android.view.View

class RingtoneClickListener(
    private val adapter: AlarmRingtoneAdapter,
    private val holder: AlarmRingtoneAdapter.ViewHolder
): View.OnClickListener {
    override fun onClick(view: View) {
        // An id that is not in the list gives -1 here, which refreshes row 0, the default row.
        val oldIndex = adapter.alarmRingtones.indexOfFirst { it.id == adapter.selectedId }
        adapter.selectedId = holder.ringtone?.id ?: 0
        adapter.notifyItemChanged(oldIndex + 1)
        val newIndex = adapter.alarmRingtones.indexOfFirst { it.id == adapter.selectedId }
        adapter.notifyItemChanged(newIndex + 1)
        adapter.listener.onRingtoneSelected(holder.ringtone)
    }
}
