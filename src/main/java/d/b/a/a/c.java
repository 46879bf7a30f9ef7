package d.b.a.a;

import android.app.Activity;

import com.android.billingclient.api.Purchase;

/**
 * Declares four abstract operations, and every concrete subclass must supply all of them.
 */
public abstract class c {
    public abstract void a(j params, k listener);

    public abstract i b(Activity activity, h params);

    public abstract Purchase.a c(String productId);

    public abstract void d(n_2 request, o listener);
}
