/*
 * Robolectric tests for the support screen. Each test reaches the screen the way a user would,
 * through the timetable drawer, and then feeds it billing events directly. Store listings are
 * pushed in by calling SkuDetailsListener with hand-built SkuDetails. Purchases are pushed in by
 * calling onPurchasesUpdated after a fake billingClient is swapped in. The list is read back
 * through row(), which lays out the RecyclerView so that view holders exist, and contentShown() is
 * the check that the loading state has ended.
 */
package com.melrotor.timetable.screens

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.timetable.alarm.SkuDetailsListener
import android.app.Activity
import com.android.billingclient.api.*
import com.google.android.material.navigation.NavigationView
import com.melrotor.timetable.R
import com.melrotor.timetable.TimetableApplication
import com.melrotor.timetable.resetProcessState
import com.melrotor.timetable.screens.timetable.render.day_renderer.full.ActivityFullTimetableRender
import com.melrotor.timetable.startedApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ContributeActivityTest {
    @After
    fun tearDown() = resetProcessState()

    /**
     * startedApp() must come first. The drawer item on the render activity then starts the screen,
     * and the intent it started is replayed into a freshly built ContributeActivity.
     */
    private fun open(): ContributeActivity {
        startedApp()
        val render = Robolectric.buildActivity(ActivityFullTimetableRender::class.java).setup().get()
        render.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.nav_contribute, 0)
        return Robolectric.buildActivity(ContributeActivity::class.java, shadowOf(render).nextStartedActivity).setup().get()
    }

    /**
     * Builds a listing from raw JSON. price_amount_micros is euros times one million, so 3 gives
     * 3000000, and the label and price text come straight from sku and "$euros €".
     */
    private fun product(sku: String, euros: Int) = SkuDetails(
        """{"productId":"$sku","type":"inapp","price":"$euros €","price_amount_micros":${euros * 1000000},"title":"$sku","description":"$sku"}""")

    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    /**
     * Until it is measured and laid out, the RecyclerView has created no view holders.
     * findViewHolderForAdapterPosition then returns null for any position outside the laid-out
     * area, and the !! turns that into a test failure.
     */
    private fun ContributeActivity.row(position: Int): View = findViewById<RecyclerView>(R.id.products).run {
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 3000)
        findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun ContributeActivity.contentShown() = findViewById<View>(R.id.content).visibility == View.VISIBLE &&
            findViewById<View>(R.id.progress_bar).visibility == View.GONE

    @Test
    fun storeProductsAreListedByPriceAfterTheFreeRowsAndTheAdRowShowsTheNoAdState() {
        val screen = open()
        // Listings arrive in the order 5, 1, 3 with response code 0. The expected rows show them
        // sorted 1, 3, 5 after the two fixed rows, so position 2 holds the cheapest one.
        SkuDetailsListener(screen).onSkuDetailsResponse(result(0), listOf(product("in_app_5", 5), product("in_app_1", 1), product("in_app_3", 3)))
        assertEquals(true, screen.contentShown())
        assertEquals(listOf(R.string.offer_me_thirty_seconds, R.string.help_me_translate_this_app).map { screen.getString(it) } +
                listOf("in_app_1", "in_app_3", "in_app_5"),
            (0 until 5).map { screen.row(it).findViewById<TextView>(R.id.text_view_label).text.toString() })
        assertEquals("1 €", screen.row(2).findViewById<TextView>(R.id.text_view_price).text.toString())

        // Tapping row 0 first shows the progress state. Only after the main looper runs does the
        // failure toast appear and the content return.
        screen.row(0).performClick()
        assertFalse(screen.contentShown())
        ShadowLooper.idleMainLooper()
        assertEquals(screen.getString(R.string.failed_to_load_ad), ShadowToast.getTextOfLatestToast())
        assertEquals(true, screen.contentShown())
    }

    @Test
    fun withNoStoreTheDisclaimerAndFreeRowsShowAndOnlyCompletedPurchasesAreConsumed() {
        val screen = open()
        // No listing is delivered in this test, so only the two fixed rows exist and the
        // disclaimer is visible.
        assertEquals(true, screen.contentShown() && screen.findViewById<View>(R.id.text_view_support_disclaimer).isShown)
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.products).adapter!!.itemCount)
        assertEquals(screen.getString(R.string.help_me_translate_this_app), screen.row(1).findViewById<TextView>(R.id.text_view_label).text.toString())
        screen.row(1).performClick()
        val mail = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("translations@app.example", mail.data!!.schemeSpecificPart)

        val consumed = mutableListOf<String>()
        // The fake records each token passed to consumeAsync and answers with response code 0 at
        // once. It also reports itself ready.
        screen.billingClient = object : BillingClient() {
            override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
                consumed += params.purchaseToken
                listener.onConsumeResponse(result(0), params.purchaseToken)
            }
            override fun getConnectionState() = 2
            override fun isReady() = true
            override fun isFeatureSupported(feature: String) = TODO()
            override fun launchBillingFlow(activity: Activity, params: BillingFlowParams) = TODO()
            override fun queryPurchases(skuType: String) = TODO()
            override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) = TODO()
            override fun endConnection() = TODO()
            override fun launchPriceChangeConfirmationFlow(activity: Activity, params: PriceChangeFlowParams, listener: PriceChangeConfirmationListener) = TODO()
            override fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) = TODO()
            override fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) = TODO()
            override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) = TODO()
            override fun startConnection(listener: BillingClientStateListener) = TODO()
        }
        fun purchase(token: String, state: Int) = Purchase("""{"productId":"in_app_3","purchaseToken":"$token","purchaseState":$state}""", "")
        // Two purchases arrive with response code 0, carrying purchaseState 0 and 4. One more
        // arrives with response code 1. The assertions expect only the token of the state-0
        // purchase from the code-0 batch to be consumed.
        screen.onPurchasesUpdated(result(0), mutableListOf(purchase("paid", 0), purchase("pending", 4)))
        screen.onPurchasesUpdated(result(1), mutableListOf(purchase("cancelled", 0)))
        // Polls at most 200 times 50 ms, about ten seconds, running the main looper on each pass.
        // Once a token is recorded, the remaining passes do nothing.
        repeat(200) { if (consumed.isEmpty()) { Thread.sleep(50); ShadowLooper.idleMainLooper() } }
        assertEquals(listOf("paid"), consumed)
        assertEquals(screen.getString(R.string.thank_you), ShadowToast.getTextOfLatestToast())
        // A consumed purchase thanks the user but must not switch the app to premium.
        assertFalse((screen.application as TimetableApplication).isPremium())
    }
}
