/*
 * Dialog listing AlarmRingtone.RINGTONES in a RecyclerView, with this fragment as the adapter's
 * listener. Each pick updates the selected id, writes it back to the arguments and plays a
 * preview. OK passes the final id to every registered listener; Cancel only dismisses.
 */
package d.a.a.a.alarmpicker

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.ListenerFragment
import com.melrotor.timetable.R

/**
 * Picks one of the alarm ringtones (0: the default alarm sound), playing each one selected; OK
 * reports the id under argument ARG_SELECTED_RINGTONE.
 */
class AlarmRingtonePickerDialogFragment :
    ListenerFragment<AlarmRingtonePickerDialogFragment.AlarmRingtonePickerListener>(),
    AlarmRingtoneAdapter.Listener {

    /**
     * 0 stands for the default alarm sound.
     */
    private var selectedAlarmRingtoneId = 0
    // The ringtone played last, released when another is played or the dialog goes.
    private var previewPlayer: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument selects the default sound.
        selectedAlarmRingtoneId = arguments?.getInt(ARG_SELECTED_RINGTONE) ?: 0
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(context).setView(R.layout.dialog_fragment_sound_picker).create()
        // Every registered listener receives the same id before the dialog closes.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok)) { _, _ ->
            for (listener in getListeners()) {
                listener.onAlarmRingtoneSelected(selectedAlarmRingtoneId)
            }
            dismiss()
        }
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel)) { _, _ ->
            dismiss()
        }
        // The layout is inflated when the dialog is shown.
        dialog.show()
        // The adapter gets the current id so it can mark the selected row.
        dialog.findViewById<RecyclerView>(R.id.recycler).adapter =
            AlarmRingtoneAdapter(this, AlarmRingtone.RINGTONES, selectedAlarmRingtoneId)
        return dialog
    }

    override fun onRingtoneSelected(ringtone: AlarmRingtone?) {
        selectedAlarmRingtoneId = ringtone?.id ?: 0
        // Written back to the arguments, so a recreated dialog reopens on this choice.
        arguments?.putInt(ARG_SELECTED_RINGTONE, selectedAlarmRingtoneId)
        if (ringtone != null) {
            // The previous preview is released first, so only one plays at a time.
            previewPlayer?.release()
            // create returns null on failure, in which case start is skipped.
            previewPlayer = MediaPlayer.create(context, ringtone.rawResId)
            previewPlayer?.start()
        } else {
            RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))?.play()
        }
    }

    override fun onDestroy() {
        // Frees the last preview when the dialog goes.
        previewPlayer?.release()
        super.onDestroy()
    }

    interface AlarmRingtonePickerListener {
        fun onAlarmRingtoneSelected(selectedAlarmRingtoneId: Int)
    }

    companion object {
        private const val ARG_SELECTED_RINGTONE = "ARG_SELECTED_RINGTONE"
    }
}
