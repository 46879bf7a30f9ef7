package app.billing

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.gms.internal.play_billing.zza
import app.billing2.c
import app.billing2.d_2
import app.billing2.e
import app.billing2.f
import app.billing2.g
import app.billing2.i
import app.billing2.i0
import app.billing2.j
import app.billing2.j0
import app.billing2.m
import app.billing2.n_2
import app.billing2.x_2
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Wrapper around the billing client used in the app
 */
class BillingManager(context: Context) : m {
    /** Manager to query deals from the PlayStore */
    private val billingClient: c

    /** Details of the available premium product if available */
    var premiumSkuDetails: SkuDetails? = null

    /** Whether the premium features are owned or not */
    private var premiumOwned = false

    /** Listener to receive updates when premium gets owned or not */
    var listener: PremiumStatusListener? = null

    init {
        billingClient = d_2(null, context, this);
        (billingClient as d_2).f(object : g {

            override fun a(billingResult: i) {
                if (billingResult.a == 0) {
                    refreshPremiumStatus();
                    if (!premiumOwned) {
                        val skuDetailsParams = n_2();
                        skuDetailsParams.a = "inapp";
                        skuDetailsParams.b = ArrayList(listOf("in_app_premium"));
                        billingClient.d(skuDetailsParams, SkuDetailsListener(manager = this@BillingManager));
                    }
                } else {
                    Log.e("billing", "BILLING | startConnection | RESULT: ${billingResult.a}");
                }
            }

            override fun b() {
                Log.e("billing", "BILLING | onBillingServiceDisconnected | DISCONNECTED");
            }
        })
    }

    /**
     * Acknowledges purchased items and refreshes the premium status afterwards
     */
    override fun C(billingResult: i, purchases: List<Purchase>?) {
        purchases?.forEach {
            if (it.a() == Purchase.PurchaseState.PURCHASED) {
                val purchaseToken: String = it.b() ?: throw IllegalArgumentException("Purchase token must be set");
                val ackPurchase = d.b.a.a.a();
                ackPurchase.a = purchaseToken;

                GlobalScope.launch {
                    // Acknowledge the purchase and wait for the result
                    val acknowledgeResult = CompletableDeferred<i>();
                    val acknowledgeListener = e(acknowledgeResult);
                    val client = billingClient as d_2;
                    if (!client.e()) {
                        acknowledgeResult.complete(x_2.l);
                    } else if (TextUtils.isEmpty(ackPurchase.a)) {
                        zza.b("BillingClient", "Please provide a valid purchase token.");
                        acknowledgeResult.complete(x_2.i);
                    } else if (!client.m) {
                        acknowledgeResult.complete(x_2.b);
                    } else if (client.i(i0(client, ackPurchase, acknowledgeListener), 30000L, j0(acknowledgeListener)) == null) {
                        acknowledgeResult.complete(client.h());
                    }
                    acknowledgeResult.await();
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
        val result: Purchase.a = billingClient.c("inapp");
        premiumOwned = result.a?.any { it.c.optString("productId") == "in_app_premium" && it.a() == Purchase.PurchaseState.PURCHASED } ?: false;
        listener?.onPremiumStatusChanged(premiumOwned);
    }

    /**
     * Consumes the given purchase and waits for the result
     */
    private suspend fun consumePurchase(purchase: Purchase) {
        val purchaseToken: String = purchase.b() ?: throw IllegalArgumentException("Purchase token must be set");
        val consumeParams = j(null);
        consumeParams.a = purchaseToken;
        val consumeResult = CompletableDeferred<Any?>();
        billingClient.a(consumeParams, f(consumeResult));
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
