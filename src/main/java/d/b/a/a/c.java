/*
 * Abstract set of four billing operations: consuming with a listener callback, launching a billing
 * flow from an Activity, fetching purchases for a given string, and querying SKU details with a
 * listener callback.
 */
package d.b.a.a;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

public abstract class c {
    public abstract void a(ConsumeParams params, ConsumeResponseListener listener);

    /**
     * Returns its BillingResult directly, not through a listener.
     */
    public abstract BillingResult b(Activity activity, BillingFlowParams params);

    public abstract Purchase.PurchasesResult c(String productId);

    public abstract void d(SkuDetailsParams request, SkuDetailsResponseListener listener);
}
