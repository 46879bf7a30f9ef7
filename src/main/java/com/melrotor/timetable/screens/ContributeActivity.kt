/*
 * Hosts a support screen that connects to Google Play Billing and relays ad lifecycle events to
 * the ads helper. onCreate builds the billing client with this activity as its purchase listener
 * and registers itself with a new AdManager. Every ad outcome (shown, completed or failed) shows a
 * toast and calls setContentVisible(true), which swaps the spinner for the content. Purchases
 * reported as PURCHASED are handed to a coroutine for consumption. The ad loaders are paused,
 * resumed and destroyed in step with this activity's lifecycle.
 */
package com.melrotor.timetable.screens

import android.graphics.text.LineBreaker
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import com.melrotor.timetable.R
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import app.adapter.SkuProductAdapter
import app.timetable.alarm.BaseActivity
import app.timetable.alarm.BillingConnectionListener
import app.timetable.alarm.PurchaseCoroutine
import d.a.a.ads.AdManager
import d.a.a.ads.AdPresenter
import kotlinx.android.synthetic.main.activity_contribute.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ContributeActivity : BaseActivity(), PurchasesUpdatedListener, AdManager.AdListener2 {
    override fun onAdShown() {
        Toast.makeText(
            this@ContributeActivity,
            getString(R.string.thank_you),
            Toast.LENGTH_LONG
        ).show()
        setContentVisible(true)
    }

    /**
     * An ad is shown the moment it finishes loading; the spinner stays up until one of the other
     * callbacks reveals the content.
     */
    override fun onAdLoaded(ad: AdPresenter) {
        ad.show()
    }

    override fun onAdCompleted() {
        Toast.makeText(
            this@ContributeActivity,
            getString(R.string.thank_you),
            Toast.LENGTH_LONG
        ).show()
        setContentVisible(true)
    }

    /**
     * A failed ad still reveals the content, so the screen never stays stuck on the progress bar.
     */
    override fun onAdFailed() {
        Toast.makeText(
            this@ContributeActivity,
            getString(R.string.failed_to_load_ad),
            Toast.LENGTH_LONG
        ).show()
        setContentVisible(true)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Play Billing reports success as response code 0. Any other code, including a user
        // cancel, is ignored, and a null purchase list with code 0 does nothing.
        if (billingResult.responseCode == DEFAULT_ZERO) {
            purchases?.forEach { purchase ->
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    // consume the purchase so the same product can be bought again
                    val consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                    // Consumption runs on GlobalScope, so it is not tied to this activity and can
                    // finish after the activity is destroyed.
                    GlobalScope.launch(
                        block = PurchaseCoroutine(
                            this@ContributeActivity,
                            consumeParams
                        )
                    )
                }
            }
        }
    }

    val skuList = listOf(
        "in_app_1",
        "in_app_3",
        "in_app_5",
        "in_app_10",
        "in_app_25",
        "in_app_50",
        "in_app_180"
    )

    /**
     * Assigned in onCreate before startConnection. Reading it before onCreate runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var billingClient: BillingClient
    var productsAdapter: SkuProductAdapter? = null
    var adProvider: AdManager? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contribute)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        adProvider = AdManager()
        // Registering here lets the listener receive onAdLoaded, onAdShown, onAdCompleted and
        // onAdFailed. onDestroy removes it again so the manager holds no reference to a dead
        // activity.
        adProvider!!.listeners.add(this@ContributeActivity)

        // enablePendingPurchases lets purchases that are not yet paid reach onPurchasesUpdated.
        // Only those in the PURCHASED state are consumed there.
        billingClient = BillingClient
            .newBuilder(this)
            .setListener(this)
            .enablePendingPurchases()
            .build()

        billingClient!!.startConnection(
            BillingConnectionListener(
                this
            )
        )

        // Text justification only exists from API 26, so older devices keep the default alignment.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            text_view_support_disclaimer.justificationMode =
                LineBreaker.JUSTIFICATION_MODE_INTER_WORD
            text_view_no_unlock.justificationMode =
                LineBreaker.JUSTIFICATION_MODE_INTER_WORD
        }
    }

    /**
     * The toolbar's up arrow closes this screen instead of navigating to a parent.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the listener before destroying the loaders means no callback from a dying
        // loader reaches this activity.
        adProvider?.listeners?.remove(this)
        adProvider?.loaders
            ?.forEach { ad ->
                ad.destroy()
            }
    }

    override fun onResume() {
        super.onResume()
        adProvider?.loaders
            ?.forEach { ad ->
                ad.resume()
            }
    }

    override fun onPause() {
        super.onPause()
        adProvider?.loaders
            ?.forEach { ad ->
                ad.pause()
            }
    }

    /**
     * Content and progress bar are always shown opposites: true shows the content and hides the
     * spinner, false does the reverse.
     */
    fun setContentVisible(contentVisible: Boolean) {

        if (contentVisible) {
            findViewById<LinearLayout>(R.id.content).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.content).visibility = View.GONE
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        }
    }

    companion object {
        const val DEFAULT_ZERO = 0
    }

}
