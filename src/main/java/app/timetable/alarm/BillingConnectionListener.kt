/*
 * Once the billing client connects with a zero response code, it asks for in-app product details
 * for the activity's SKU list and hands them to a new SkuDetailsListener. A disconnect is only
 * logged.
 */
package app.timetable.alarm

import android.util.Log
import com.melrotor.timetable.screens.ContributeActivity
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetailsParams

class BillingConnectionListener(private val activity: ContributeActivity): BillingClientStateListener {
	override fun onBillingSetupFinished(billingResult: BillingResult) {
		if (billingResult.responseCode == 0) {
			val params = SkuDetailsParams.newBuilder()
			params.setType("inapp")
			params.setSkusList(ArrayList(activity.skuList))
			activity.billingClient.querySkuDetailsAsync(params.build(), SkuDetailsListener(activity))
		} else {
			Log.e("billing", "BILLING | startConnection | RESULT: ${billingResult.responseCode}")
			// Null details send SkuDetailsListener into its display branch whatever the code, so
			// the screen is still shown with an empty product list.
			SkuDetailsListener(activity).onSkuDetailsResponse(billingResult, null)
		}
	}

	override fun onBillingServiceDisconnected() {
		Log.e("billing", "BILLING | onBillingServiceDisconnected | DISCONNECTED")
	}
}
