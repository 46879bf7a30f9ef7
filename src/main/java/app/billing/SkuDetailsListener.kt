/*
 * Receives the result of the premium product details query, stores the first returned entry on the
 * BillingManager, and logs any non-OK response code.
 */
package app.billing

import android.util.Log
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

/**
 * Listener notified about the SKU premiumSkuDetails being available
 */
class SkuDetailsListener(private val manager: BillingManager) : SkuDetailsResponseListener {

    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        if (billingResult.responseCode == 0) {
            // Only the first entry is kept; a null or empty list overwrites the field with null.
            manager.premiumSkuDetails = skuDetailsList?.firstOrNull();
        } else {
            Log.e("billing", "Can't querySkuDetailsAsync, responseCode: ${billingResult.responseCode}");
        }
    }

}
