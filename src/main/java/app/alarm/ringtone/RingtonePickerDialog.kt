/*
 * Shows a dialog of the catalogue sounds, previews each one as it is picked, and reports the
 * chosen id to listeners when OK is pressed. The choice is kept in selectedNotificationRingtoneId.
 * It is seeded from the fragment arguments and updated through the SoundAdapter callback. It is
 * then written back to the arguments, so a recreated fragment starts from it.
 */
package app.alarm.ringtone

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.ListenerFragment
import com.melrotor.timetable.R

private const val ARG_SELECTED_RINGTONE = "ARG_SELECTED_RINGTONE"

class RingtonePickerDialog :
    ListenerFragment<RingtonePickerDialog.RingtoneChosenListener>(),
    SoundAdapter.SoundSelectionListener {

    private var selectedNotificationRingtoneId = NotificationSound.DEFAULT_SOUND_ID
    // The sound previewed last, released when another is previewed or the dialog goes.
    private var previewPlayer: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInt returns 0 for a missing key, which is the same value as DEFAULT_SOUND_ID.
        selectedNotificationRingtoneId =
            arguments?.getInt(ARG_SELECTED_RINGTONE) ?: NotificationSound.DEFAULT_SOUND_ID
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context)
        builder.setView(R.layout.dialog_fragment_sound_picker)

        val dialog = builder.create()
        dialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            getString(android.R.string.ok)
        ) { _, _ ->
            for (listener in getListeners()) {
                listener.onRingtoneChosen(selectedNotificationRingtoneId)
            }
            dismiss()
        }
        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            getString(android.R.string.cancel)
        ) { _, _ ->
            dismiss()
        }
        // The dialog is shown before findViewById because AlertDialog installs the view given to
        // setView only once it is created. Before that, the RecyclerView could not be found.
        dialog.show()

        val recyclerView = dialog.findViewById<RecyclerView>(R.id.recycler)
        // The adapter receives the shared ALL_SOUNDS list and the current id, so the matching
        // radio button starts checked.
        recyclerView.adapter = SoundAdapter(
            listener = this,
            alarmRingtones = NotificationSound.ALL_SOUNDS,
            selectedId = selectedNotificationRingtoneId
        )

        return dialog
    }

    /**
     * A null sound means the default row: the id becomes DEFAULT_SOUND_ID and the system default
     * notification sound plays once. Any other sound releases the previous preview player and
     * starts a new one from its raw resource.
     */
    override fun onSoundSelected(alarmRingtone: NotificationSound?) {
        selectedNotificationRingtoneId = alarmRingtone?.id ?: NotificationSound.DEFAULT_SOUND_ID
        arguments?.putInt(ARG_SELECTED_RINGTONE, selectedNotificationRingtoneId)

        if (alarmRingtone != null) {
            previewPlayer?.release()
            // MediaPlayer.create returns null when the resource cannot be prepared, hence the safe
            // call on start.
            previewPlayer = MediaPlayer.create(context, alarmRingtone.rawResId)
            previewPlayer?.start()
        } else {
            try {
                val notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val r = RingtoneManager.getRingtone(context, notification)
                r.play()
            } catch (e: Exception) {
                // Preview playback failures are ignored.
            }
        }
    }

    override fun onDestroy() {
        previewPlayer?.release()
        super.onDestroy()
    }

    interface RingtoneChosenListener {

        fun onRingtoneChosen(ringtoneId: Int)
    }
}
