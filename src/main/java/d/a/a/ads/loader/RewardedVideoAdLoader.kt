/*
 * Loads a rewarded video ad through the Google Mobile Ads SDK and turns its callbacks into
 * AdLoaderListener calls. start stores the context and listener, takes the SDK's rewarded video
 * instance, registers this object as its listener and requests an ad. Load, failure, video start,
 * close and reward map to onAdLoaded, onAdFailed, onAdShown and onAdCompleted; a load hands out an
 * AdPresenter whose show plays the stored ad. pause, resume and destroy pass the saved context to
 * that ad and do nothing before start.
 */
package d.a.a.ads.loader

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import d.a.a.ads.AdPresenter

/**
 * The class responsible for loading and presenting the RewardedVideoAd
 */
class RewardedVideoAdLoader: AdLoader(), RewardedVideoAdListener {

	private var rewardedVideoAd: RewardedVideoAd? = null

	override fun destroy() {
		rewardedVideoAd?.destroy(context)
	}

	override fun pause() {
		rewardedVideoAd?.pause(context)
	}

	override fun resume() {
		rewardedVideoAd?.resume(context)
	}

	override fun start(context: Context?, listener: AdLoaderListener) {
		super.start(context, listener)
		//get the shared rewarded video ad instance, creating it on first use
		val ad: RewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context)
		rewardedVideoAd = ad
		// Registered before loadAd so that the load result reaches this object.
		ad.setRewardedVideoAdListener(this)
		//request
		val builder = AdRequest.Builder()
		builder.addTestDevice("YOUR_TEST_DEVICE_ID")
		val adRequest = builder.build()
		val adUnitId = "YOUR_REWARDED_AD_UNIT_ID"
		rewardedVideoAd?.loadAd(adUnitId, adRequest)
	}

	override fun onRewardedVideoAdOpened() { }

	override fun onRewardedVideoAdLeftApplication() { }

	override fun onRewardedVideoCompleted() { }

	override fun onRewardedVideoAdFailedToLoad(i: Int) {
		//on error load : responseCode
		Log.e("a", "AdMobRewardAdLoader onRewardedVideoAdFailedToLoad: $i")
		listener?.onAdFailed()
	}

	override fun onRewardedVideoStarted() {
		//on start
		listener?.onAdShown()
	}

	override fun onRewardedVideoAdClosed() {
		//on close
		listener?.onAdCompleted()
	}

	override fun onRewardedVideoAdLoaded() {
		//on load
		listener?.onAdLoaded(object: AdPresenter () {
			override fun show() {
				rewardedVideoAd?.show()
			}
		})
	}

	override fun onRewarded(p0: RewardItem?) {
		//on reward
		listener?.onAdCompleted()
	}
}
