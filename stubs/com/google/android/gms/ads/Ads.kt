// Stand-in for the Mobile Ads SDK (under Robolectric the served one finds no Play services and never answers): no ad is ever filled.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
}

class AdRequest private constructor() {
    class Builder {
        fun addTestDevice(deviceId: String) = this
        fun build() = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}

/** Reports every load as unfilled, later on the main thread, as the SDK answers. */
private fun noFill(report: (Int) -> Unit) {
    Handler(Looper.getMainLooper()).post { report(AdRequest.ERROR_CODE_NO_FILL) }
}

class InterstitialAd(context: Context?) {
    private var listener: AdListener? = null

    fun setAdListener(listener: AdListener) {
        this.listener = listener
    }

    /**
     * The unit id is ignored here, while the SDK needs it set before a load.
     */
    fun setAdUnitId(adUnitId: String) {}

    fun loadAd(request: AdRequest) = noFill { listener?.onAdFailedToLoad(it) }

    /**
     * Does nothing here, where the SDK shows a loaded interstitial full screen.
     */
    fun show() {}
}

object MobileAds {
    private val rewardedVideoAd = object : RewardedVideoAd {
        private var listener: RewardedVideoAdListener? = null

        override fun setRewardedVideoAdListener(listener: RewardedVideoAdListener) {
            this.listener = listener
        }

        override fun loadAd(adUnitId: String, request: AdRequest) = noFill { listener?.onRewardedVideoAdFailedToLoad(it) }

        override fun show() {}
        override fun destroy(context: Context?) {}
        override fun pause(context: Context?) {}
        override fun resume(context: Context?) {}
    }

    fun getRewardedVideoAdInstance(context: Context?): RewardedVideoAd = rewardedVideoAd
}
