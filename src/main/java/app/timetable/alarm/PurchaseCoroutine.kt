/*
 * A suspend lambda meant to be launched as a coroutine body. It switches to the main dispatcher
 * and consumes the purchase built from the given builder. A zero response shows a thank-you toast;
 * any other response code is logged.
 */
package app.timetable.alarm

import android.util.Log
import android.widget.Toast
import com.melrotor.timetable.R
import com.melrotor.timetable.screens.ContributeActivity
import com.android.billingclient.api.ConsumeParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PurchaseCoroutine(private val activity: ContributeActivity, private val consumeParams: ConsumeParams.Builder) : suspend CoroutineScope.() -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		withContext(Dispatchers.Main) {
			activity.billingClient.consumeAsync(consumeParams.build()) { responseCode, _ ->
				if (responseCode.responseCode == 0) {
					Toast.makeText(activity, R.string.thank_you, Toast.LENGTH_LONG).show()
				} else {
					Log.e("purchases", "Can't allowMultiplePurchases, responseCode: ${responseCode.responseCode}")
				}
			}
		}
	}
}
