package d.a.a.ads.loader

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import d.a.a.ads.AdPresenter

/**
 * The class responsible for loading and presenting the InterstitialAd
 */
class InterstitialAdLoader: AdLoader() {

	private var interstitialAd: InterstitialAd? = null

	/**
	 * Showing goes through the AdPresenter handed out on load; an InterstitialAd has nothing to destroy.
	 */
	override fun destroy() {
		//Not present in this presenter
	}

	override fun pause() { }

	override fun resume() { }

	override fun start(context: Context?, listener: AdLoaderListener) {
		super.start(context, listener)

		// A new ad object on every start, each with its own listener.
		interstitialAd = InterstitialAd(context)

		interstitialAd?.setAdListener(object : AdListener() {
			override fun onAdLoaded() {
				listener.onAdLoaded(object: AdPresenter() {
					override fun show() {
						interstitialAd?.show()
					}
				})
			}

			// Completion and shown are both reported from this one callback, completion first.
			override fun onAdClosed() {
				//it's like closed
				//on close called
				listener.onAdCompleted()
				//on shown overridden
				listener.onAdShown()
			}

			override fun onAdFailedToLoad(p0: Int) {
				//on error of load
				Log.e("a", "AdMobInterstitialAdLoader failed : $p0")
				// Lets AdManager try the next loader.
				listener.onAdFailed()
			}
		})

		interstitialAd?.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID")

		val builder = AdRequest.Builder()
		builder.addTestDevice("YOUR_TEST_DEVICE_ID")
		val adRequest = builder.build()
		interstitialAd?.loadAd(adRequest)

	}
}
