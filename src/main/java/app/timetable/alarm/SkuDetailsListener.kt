/*
 * Turns a product-details response into the activity's product list. It sorts the details by
 * price, wraps them in a SkuProductAdapter with two ContributeEmailAction entries, and attaches
 * that adapter to the products RecyclerView. The adapter's click callback launches the billing
 * flow for the chosen SkuDetails.
 */
package app.timetable.alarm

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SkuProductAdapter
import com.melrotor.timetable.R
import com.melrotor.timetable.screens.ContributeActivity
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import unnamed.ContributeEmailAction

class SkuDetailsListener(private val activity: ContributeActivity): SkuDetailsResponseListener {
	override fun onSkuDetailsResponse(billingResult: BillingResult, details: List<SkuDetails>?) {
		// This branch also runs for any nonzero code when details is null, which
		// BillingConnectionListener relies on after a failed setup.
		if (billingResult.responseCode == 0 || details == null) {
			val productsList = details?.sortedWith(PriceComparator()) ?: mutableListOf()
			activity.productsAdapter = SkuProductAdapter(productsList, ContributeEmailAction(0, activity),
												 ContributeEmailAction(1, activity)) {
				// A null selection starts no billing flow.
				if (it != null) {
					val builder = BillingFlowParams.newBuilder()
					builder.setSkuDetails(it)
					val flowParams = builder.build()
					activity.billingClient.launchBillingFlow(activity, flowParams)
				}
			}
			(activity.findViewById<View>(R.id.products) as RecyclerView).adapter = activity.productsAdapter
			// Content is shown for a zero result, or with only the free rows when no list came; otherwise the code
			// is logged.
			activity.setContentVisible(true)
		} else {
			Log.e("billing", "Can't querySkuDetailsAsync, responseCode: ${billingResult.responseCode}")
		}
	}

	/**
	 * Sorts ascending by priceAmountMicros, so 990000 comes before 1990000. Each element is cast
	 * to SkuDetails.
	 */
	class PriceComparator<T>: Comparator<T> {
		override fun compare(a: T, b: T) = compareValues((a as SkuDetails).priceAmountMicros,
														 (b as SkuDetails).priceAmountMicros)
	}
}
