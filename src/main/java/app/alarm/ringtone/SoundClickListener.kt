/*
 * Moves the adapter's checked row to the clicked one and passes the clicked sound to the adapter's
 * listener.
 */
package app.alarm.ringtone

import android.view.View

class SoundClickListener(
    private val adapter: SoundAdapter,
    private val viewHolder: SoundAdapter.SoundHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        val oldIndex = adapter.alarmRingtones.indexOfFirst { it.id == adapter.selectedId }
        adapter.selectedId = viewHolder.sound?.id ?: NotificationSound.DEFAULT_SOUND_ID
        // indexOfFirst gives -1 for id 0, so adding 1 maps the default row to position 0 and list
        // index i to position i + 1.
        adapter.notifyItemChanged(oldIndex + 1)
        val newIndex = adapter.alarmRingtones.indexOfFirst { it.id == adapter.selectedId }
        adapter.notifyItemChanged(newIndex + 1)

        adapter.listener.onSoundSelected(viewHolder.sound)
    }
}
