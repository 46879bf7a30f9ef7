// Stand-in for the Mobile Ads SDK's rewarded video ads (see ../Ads.kt): the shared ad and what it reports.
package com.google.android.gms.ads.reward

import android.content.Context
import com.google.android.gms.ads.AdRequest

/**
 * Empty here, where the SDK's RewardItem gives the reward's type and amount.
 */
interface RewardItem

interface RewardedVideoAd {
    fun setRewardedVideoAdListener(listener: RewardedVideoAdListener)
    fun loadAd(adUnitId: String, request: AdRequest)
    fun show()
    fun destroy(context: Context?)
    fun pause(context: Context?)
    fun resume(context: Context?)
}

interface RewardedVideoAdListener {
    fun onRewardedVideoAdLoaded()
    fun onRewardedVideoAdOpened()
    fun onRewardedVideoStarted()
    fun onRewardedVideoAdClosed()
    fun onRewarded(reward: RewardItem?)
    fun onRewardedVideoAdLeftApplication()
    fun onRewardedVideoAdFailedToLoad(errorCode: Int)
    fun onRewardedVideoCompleted()
}
