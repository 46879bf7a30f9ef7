/*
 * Stores a Context, then creates a b0_2 from this object and the given PurchasesUpdatedListener.
 */
package d.b.a.a;

import android.content.Context;

import com.android.billingclient.api.PurchasesUpdatedListener;

public final class c0_2 {
    public final Context a;

    public final b0_2 b;

    public c0_2(final Context context, final PurchasesUpdatedListener listenerSource) {
        this.a = context;

        b = new b0_2(this, listenerSource);
    }
}
