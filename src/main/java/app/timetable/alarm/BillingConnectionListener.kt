package app.timetable.alarm

import android.util.Log
import com.melrotor.timetable.screens.ContributeActivity
import app.billing2.g
import app.billing2.i
import app.billing2.n_2

class BillingConnectionListener(private val activity: ContributeActivity): g {
	override fun a(billingResult: i) {
		if (billingResult.a == 0) {
			val params = n_2()
			params.a = "inapp"
			// A copy, so later changes to activity.skuList do not alter these params.
			params.b = ArrayList(activity.skuList)
			// The query runs only when the result code is zero.
			activity.billingClient.d(params, SkuDetailsListener(activity))
		} else {
			Log.e("billing", "BILLING | startConnection | RESULT: ${billingResult.a}")
		}
	}

	/**
	 * Only logs.
	 */
	override fun b() {
		Log.e("billing", "BILLING | onBillingServiceDisconnected | DISCONNECTED")
	}
}
