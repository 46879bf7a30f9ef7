package app.timetable.alarm.premium

import androidx.fragment.app.FragmentActivity
import app.premium.PremiumPromptDialog

/**
 * The premium prompt of the import screen.
 */
class PremiumDialog : PremiumPromptDialog() {
    companion object {
        @JvmStatic
        fun newInstance(@Suppress("UNUSED_PARAMETER") activity: FragmentActivity) = PremiumDialog()
    }
}
