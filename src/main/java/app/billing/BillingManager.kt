/*
 * Connects to the Play Billing client, tracks whether the in-app product "in_app_premium" is
 * owned, and reports this to one PremiumStatusListener. The constructor starts the connection.
 * Once setup succeeds, it refreshes ownership and, if premium is not owned, queries the product
 * details, which SkuDetailsListener writes back into premiumSkuDetails. Completed purchases arrive
 * in onPurchasesUpdated, are acknowledged in a coroutine, and then trigger another refresh on the
 * main thread.
 */
package app.billing

import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Wrapper around the billing client used in the app
 */
class BillingManager(context: Context) : PurchasesUpdatedListener {
    /** Manager to query deals from the PlayStore */
    val billingClient: BillingClient

    /** Details of the available premium product if available */
    var premiumSkuDetails: SkuDetails? = null

    /** Whether the premium features are owned or not */
    var premiumOwned = false

    /** Listener to receive updates when premium gets owned or not */
    var listener: PremiumStatusListener? = null

    init {
        // Registering this instance as the listener routes every purchase result into
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Response code 0 means OK; any other code is only logged, leaving premiumOwned
                // false and premiumSkuDetails null.
                if (billingResult.responseCode == 0) {
                    refreshPremiumStatus();
                    // Details are fetched only while premium is not owned, so premiumSkuDetails
                    // stays null for an owner.
                    if (!premiumOwned) {
                        val skuDetailsParams = SkuDetailsParams.newBuilder();
                        skuDetailsParams.setType("inapp");
                        skuDetailsParams.setSkusList(ArrayList(listOf("in_app_premium")));
                        billingClient.querySkuDetailsAsync(skuDetailsParams.build(), SkuDetailsListener(manager = this@BillingManager));
                    }
                } else {
                    Log.e("billing", "BILLING | startConnection | RESULT: ${billingResult.responseCode}");
                }
            }

            // Only logs; the connection is not restarted here.
            override fun onBillingServiceDisconnected() {
                Log.e("billing", "BILLING | onBillingServiceDisconnected | DISCONNECTED");
            }
        })
    }

    /**
     * Acknowledges purchased items and refreshes the premium status afterwards
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // The billingResult is not inspected. A null list does nothing, and pending or other
        // non-purchased entries are skipped without acknowledgement.
        purchases?.forEach {
            if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                // A purchased entry without a token throws here on the callback thread, so later
                // purchases in the list are not handled.
                val purchaseToken: String = it.purchaseToken ?: throw IllegalArgumentException("Purchase token must be set");
                val ackPurchase = AcknowledgePurchaseParams.newBuilder();
                ackPurchase.setPurchaseToken(purchaseToken);

                GlobalScope.launch {
                    // Acknowledge the purchase and wait for the result
                    val acknowledgeResult = CompletableDeferred<BillingResult>();
                    // The CompletableDeferred turns the acknowledge callback into a suspendable
                    // value, so awaiting it runs the refresh only after acknowledgement completes,
                    // whatever its response code.
                    billingClient.acknowledgePurchase(ackPurchase.build()) { result -> acknowledgeResult.complete(result) };
                    acknowledgeResult.await();
                    // The refresh notifies the listener, so it is moved onto the main thread.
                    withContext(Dispatchers.Main) {
                        refreshPremiumStatus();
                    }
                }
            }
        }
    }

    /**
     * Refresh the observable premium status, to trigger updates in the UI - references
     * premiumOwned to keep track of the premium status
     */
    fun refreshPremiumStatus() {
        val result: Purchase.PurchasesResult = billingClient.queryPurchases("inapp");
        // True only when some returned purchase lists "in_app_premium" and is PURCHASED; a null
        // list gives false. For example, a single pending premium purchase yields false.
        premiumOwned = result.purchasesList?.any { it.skus.contains("in_app_premium") && it.purchaseState == Purchase.PurchaseState.PURCHASED } ?: false;
        // Fires on every refresh, even when the value did not change.
        listener?.onPremiumStatusChanged(premiumOwned);
    }

    /**
     * Consumes the given purchase and waits for the result
     */
    suspend fun consumePurchase(purchase: Purchase) {
        val purchaseToken: String = purchase.purchaseToken ?: throw IllegalArgumentException("Purchase token must be set");
        val consumeParams = ConsumeParams.newBuilder();
        consumeParams.setPurchaseToken(purchaseToken);
        // Awaiting suspends the caller until consumeAsync calls back; the delivered result is
        // dropped after completion.
        val consumeResult = CompletableDeferred<Any?>();
        billingClient.consumeAsync(consumeParams.build()) { result, _ -> consumeResult.complete(result) };
        consumeResult.await();
    }

    /**
     * Listener interface for the premium status of the user
     */
    interface PremiumStatusListener {
        /** Called whenever the premium status changes */
        fun onPremiumStatusChanged(status: Boolean);
    }
}
