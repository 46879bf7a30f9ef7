/*
 * Runnable that, when run, reports a SERVICE_TIMEOUT BillingResult to the stored
 * SkuDetailsResponseListener.
 */
package d.b.a.a;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;

public final class d0_2 implements Runnable {
    /**
     * This is the listener given at construction; each run calls it once, so running the task
     * twice reports twice.
     */
    public final SkuDetailsResponseListener f;

    public d0_2(final SkuDetailsResponseListener listener) {
        this.f = listener;
    }

    @Override
    public final void run() {
        // A timed-out query; the second argument is always null.
        f.onSkuDetailsResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_TIMEOUT).build(), null);
    }
}
