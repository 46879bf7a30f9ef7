package app.timetable.core.ui.premium

import androidx.fragment.app.FragmentActivity
import app.premium.PremiumPromptDialog

/**
 * The premium prompt of the import/export screen.
 */
class ImportExportDialog : PremiumPromptDialog() {
    companion object {
        @JvmStatic
        fun newInstance(@Suppress("UNUSED_PARAMETER") activity: FragmentActivity) = ImportExportDialog()
    }
}
