/*
 * Checks the premium prompt shown by the export button of the import-export screen. Without
 * ownership the prompt appears, and its buy button first reports that premium is unavailable. Once
 * store details exist, the same button starts a purchase that completes nothing. With ownership
 * the export goes ahead with no prompt.
 */
package app.premium

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import androidx.fragment.app.DialogFragment
import app.billing.SkuDetailsListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.google.android.material.navigation.NavigationView
import com.melrotor.timetable.R
import com.melrotor.timetable.resetProcessState
import com.melrotor.timetable.screens.export_import.ImportExportActivity
import com.melrotor.timetable.screens.timetable.render.day_renderer.full.ActivityFullTimetableRender
import com.melrotor.timetable.startedApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PremiumPromptDialogTest {
    @After
    fun tearDown() = resetProcessState()

    private fun exportScreen(): ImportExportActivity {
        val render = Robolectric.buildActivity(ActivityFullTimetableRender::class.java).setup().get()
        render.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.nav_import_export, 0)
        // The drawer tap starts an intent that is then launched here, so the screen gets the same
        // intent the app built.
        return Robolectric.buildActivity(ImportExportActivity::class.java, shadowOf(render).nextStartedActivity).setup().get()
    }

    private fun ImportExportActivity.export(): AlertDialog? {
        findViewById<View>(R.id.button_export).performClick()
        ShadowLooper.idleMainLooper()
        // This is null when no fragment tagged PremiumPromptDialog exists, which the owned case
        // relies on.
        return (supportFragmentManager.findFragmentByTag("PremiumPromptDialog") as DialogFragment?)?.dialog as AlertDialog?
    }

    @Test
    fun unpaidExportOffersPremiumWhichCannotBeBoughtWithoutTheStore() {
        val app = startedApp()
        val screen = exportScreen()
        val prompt = screen.export()!!
        assertEquals(true, prompt.isShowing)
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(screen.getString(R.string.premium_not_available), ShadowToast.getTextOfLatestToast())

        // The store's details of in_app_premium start the purchase flow; with no store it completes nothing.
        SkuDetailsListener(app.premiumChecker).onSkuDetailsResponse(BillingResult.newBuilder().setResponseCode(0).build(),
            listOf(SkuDetails("""{"productId":"in_app_premium","type":"inapp","price":"3 €","price_amount_micros":3000000}""")))
        // price_amount_micros counts millionths, so 3000000 is 3 units, matching the "3 €" price,
        // and response code 0 is BillingResponseCode.OK. Clearing the toasts makes the null check
        // below see only what the second tap produced.
        ShadowToast.reset()
        screen.export()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertNull(ShadowToast.getLatestToast())
        assertFalse(app.isPremium())
    }

    @Test
    fun ownedPremiumExportsWithoutThePrompt() {
        // premiumOwned is set directly, with no store involved.
        startedApp().premiumChecker.premiumOwned = true
        assertNull(exportScreen().export())
    }
}
