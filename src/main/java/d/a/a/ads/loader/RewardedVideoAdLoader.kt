package d.a.a.ads.loader

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.google.android.gms.internal.ads.zzamu
import com.google.android.gms.internal.ads.zzatv
import com.google.android.gms.internal.ads.zzaug
import com.google.android.gms.internal.ads.zzvz
import com.google.android.gms.internal.ads.zzwo
import com.google.android.gms.internal.ads.zzzj
import d.a.a.ads.AdPresenter
import d.d.b.b.e.a.mf0

/**
 * The class responsible for loading and presenting the RewardedVideoAd
 */
class RewardedVideoAdLoader: AdLoader(), RewardedVideoAdListener {

	private var rewardedVideoAd: RewardedVideoAd? = null

	override fun show() {
		rewardedVideoAd?.c(context)
	}

	override fun pause() {
		rewardedVideoAd?.e(context)
	}

	override fun resume() {
		rewardedVideoAd?.b(context)
	}

	override fun start(context: Context?, listener: AdLoaderListener) {
		super.start(context, listener)
		//get the shared rewarded video ad instance, creating it on first use
		val settingManager = zzzj.a()
		// Created once and kept in settingManager, so later starts reuse it; the lock stops two
		// starts from creating two instances.
		val ad: RewardedVideoAd = synchronized(settingManager.a) {
			var instance: RewardedVideoAd? = settingManager.b
			if (instance == null) {
				val adapterCreator = zzamu()
				val clientApi: zzvz = zzwo.j.b
				val service = mf0(clientApi, context, adapterCreator).b(context, false) as zzatv
				instance = zzaug(context, service)
				settingManager.b = instance
			}
			instance
		}
		rewardedVideoAd = ad
		// This loader registers itself on the shared instance at every start.
		ad.setRewardedVideoAdListener(this)
		//request
		val builder = AdRequest.Builder()
		builder.a.d.add("YOUR_TEST_DEVICE_ID")
		val adRequest = AdRequest(builder)
		val adUnitId = "YOUR_REWARDED_AD_UNIT_ID"
		rewardedVideoAd?.loadAd(adUnitId, adRequest)
	}

	/**
	 * These callbacks are ignored and change no state.
	 */
	override fun J0() { }

	override fun K() { }

	override fun K0() { }

	override fun C0(i: Int) {
		//on error load : responseCode
		Log.e("a", "AdMobRewardAdLoader onRewardedVideoAdFailedToLoad: $i")
		// Lets AdManager try the next loader.
		listener?.onAdFailed()
	}

	override fun H0() {
		//on start
		listener?.onAdShown()
	}

	override fun M() {
		//on close
		listener?.onAdCompleted()
	}

	override fun S0() {
		//on load
		listener?.onAdLoaded(object: AdPresenter () {
			override fun show() {
				rewardedVideoAd?.r()
			}
		})
	}

	override fun T0(p0: RewardItem?) {
		//on reward
		listener?.onAdCompleted()
	}
}
