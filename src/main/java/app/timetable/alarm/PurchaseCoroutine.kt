package app.timetable.alarm

import android.util.Log
import android.widget.Toast
import com.melrotor.timetable.R
import com.melrotor.timetable.screens.ContributeActivity
import app.billing2.i
import app.billing2.j
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PurchaseCoroutine(private val activity: ContributeActivity, private val skuDetailsRef: Ref.ObjectRef<j.a?>) {
	suspend fun run() {
		withContext(Dispatchers.Main) {
			// skuDetailsRef.element must be set before run(), or !! throws.
			activity.billingClient.a(skuDetailsRef.element!!.a()) { responseCode: i, _: String? ->
				if (responseCode.a == 0) {
					// Only a zero code shows the thank-you toast. Any other code is only logged.
					Toast.makeText(activity, R.string.thank_you, Toast.LENGTH_LONG).show()
				} else {
					Log.e("purchases", "Can't allowMultiplePurchases, responseCode: ${responseCode.a}")
				}
			}
		}
	}
}
