/*
 * Shows a premium prompt. Its buy button starts a billing flow with the store details held by the
 * application's premiumChecker, or shows a toast when those details are absent.
 */
package app.premium

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.android.billingclient.api.BillingFlowParams
import com.melrotor.timetable.R
import com.melrotor.timetable.TimetableApplication

/**
 * Tells the user a feature needs premium and offers the in_app_premium purchase through the
 * application's BillingManager; the purchase result reaches the BillingManager.
 */
class PremiumPromptDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.premium_prompt_title)
            .setMessage(R.string.premium_prompt_message)
            .setPositiveButton(R.string.buy_premium) { _, _ -> buyPremium() }
            .setNegativeButton(android.R.string.cancel, null)
            .create()

    /** Without the store's details of in_app_premium (no store, or not answered yet) nothing can be bought. */
    private fun buyPremium() {
        val activity = requireActivity()
        // Null when the application is not a TimetableApplication, which also ends in the toast.
        val manager = (activity.application as? TimetableApplication)?.premiumChecker
        val details = manager?.premiumSkuDetails
        if (manager == null || details == null) {
            Toast.makeText(activity, R.string.premium_not_available, Toast.LENGTH_LONG).show()
        } else {
            // Opens the store's purchase screen for the premium item over this activity.
            manager.billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build())
        }
    }

    /**
     * Shows the dialog under a fixed tag, so findFragmentByTag with "PremiumPromptDialog" finds
     * it.
     */
    fun show(fragmentManager: FragmentManager) = show(fragmentManager, "PremiumPromptDialog")

    companion object {
        // @JvmStatic lets Java call PremiumPromptDialog.newInstance without going through
        // Companion; each call builds a new dialog.
        @JvmStatic
        fun newInstance(@Suppress("UNUSED_PARAMETER") activity: FragmentActivity) = PremiumPromptDialog()
    }
}
