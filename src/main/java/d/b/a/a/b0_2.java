/*
 * Passes each broadcast it receives on to a purchases listener. onReceive builds a BillingResult
 * from the intent through zza.zzg, tagged "BillingBroadcastManager". It hands that result, with
 * the purchase list zza.zzi reads from the intent's extras, to the listener given at construction.
 */
package d.b.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.internal.play_billing.zza;

/**
 * The receiver of c0_2: hands the purchases updates the store broadcasts to the listener.
 */
public final class b0_2 extends BroadcastReceiver {
    public final c0_2 a;

    public final PurchasesUpdatedListener b;

    public b0_2(final c0_2 manager, final PurchasesUpdatedListener listener) {
        this.a = manager;
        this.b = listener;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        BillingResult result = zza.zzg(intent, "BillingBroadcastManager");
        b.onPurchasesUpdated(result, zza.zzi(intent.getExtras()));
    }
}
