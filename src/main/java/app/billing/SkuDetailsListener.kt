package app.billing

import android.util.Log
import com.android.billingclient.api.SkuDetails
import app.billing2.i
import app.billing2.o

/**
 * Listener notified about the SKU premiumSkuDetails being available
 */
class SkuDetailsListener(private val manager: BillingManager) : o {

    override fun a(billingResult: i, skuDetailsList: List<SkuDetails>?) {
        if (billingResult.a == 0) {
            manager.premiumSkuDetails = skuDetailsList?.firstOrNull();
        } else {
            Log.e("billing", "Can't querySkuDetailsAsync, responseCode: ${billingResult.a}");
        }
    }

}
