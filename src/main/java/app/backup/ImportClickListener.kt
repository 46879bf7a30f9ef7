/*
 * Handles the import click: premium users start the import, and everyone else sees the premium
 * prompt.
 */
package app.backup

import android.view.View
import app.premium.PremiumPromptDialog
import com.melrotor.timetable.TimetableApplication
import com.melrotor.timetable.screens.export_import.ImportActivity

class ImportClickListener(private val activity: ImportActivity) :
        (View) -> Unit {
    override fun invoke(view: View) {
        // as? yields null for another Application class, so the check fails and the prompt
        // appears.
        if((activity.application as? TimetableApplication)?.isPremium() == true) {
            activity.startImport()
        }
        else{
            PremiumPromptDialog.newInstance(activity).show(activity.supportFragmentManager)
        }
    }
}
