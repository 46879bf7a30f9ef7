/*
 * Shows a generic error alert with one OK button on the configuration activity.
 */
package app.printable.configuration

import android.app.AlertDialog
import com.melrotor.timetable.R
import com.melrotor.timetable.screens.printable.configuration.ActivityPrintableConfiguration

class ShowErrorDialog(val configuration: ActivityPrintableConfiguration) {
    fun show() {
        // Skipped while the activity is finishing, because a dialog needs the activity's live
        // window.
        if (!configuration.isFinishing) {
            AlertDialog.Builder(configuration).apply {
                setTitle(configuration.getString(R.string.error))
                setMessage(R.string.sorry_an_error_occured)
                setNegativeButton(android.R.string.ok, null)
                // The OK button has no listener of its own, so tapping it only closes the dialog.
                show()
            }
        }
    }
}
