package d.a.a.ads

import android.content.Context
import d.a.a.ads.loader.AdLoader
import d.a.a.ads.loader.InterstitialAdLoader
import d.a.a.ads.loader.RewardedVideoAdLoader
import java.util.Collections

/**
 * The AdManager class
 */
class AdManager: AdLoader.AdLoaderListener {

	/**
	 * The enum class LoadState
	 */
	enum class LoadState {
		/**
		 * WAITING lets load begin a new chain; LOADING makes later load calls no-ops until it
		 * ends.
		 */
		WAITING, LOADING
	}

	/**
	 * The interface of the ad listener
	 */
	interface AdListener2 {
		/**
		 * Called when the ad is shown
		 */
		fun onAdShown()

		/**
		 * Called when the ad is loaded
		 * @param ad the ad presenter to show the ad
		 */
		fun onAdLoaded(ad: AdPresenter)

		/**
		 * Called when the ad is completed
		 */
		fun onAdCompleted()

		/**
		 * Called when the ad is failed
		 */
		fun onAdFailed()

	}

	companion object {
		/**
		 * Tried in this order, shared by every AdManager instance.
		 */
		private val loaders: Array<AdLoader> = arrayOf(
			RewardedVideoAdLoader(), //AdMob LRV
			InterstitialAdLoader() //AdMob Fullscreen
		)
	}

	/** The shared loaders, for the host to pass on its lifecycle. */
	val loaders: Array<AdLoader> get() = Companion.loaders
	private var context: Context? = null
	@JvmField val listeners: MutableSet<AdListener2> = hashSetOf()
	private var state: LoadState = LoadState.WAITING
	private var ad: AdPresenter? = null
	private var loaderIndex: Int = -1

	/**
	 * Loads the Ad if possible and notifies the listeners of the load
	 * @param context the context
	 */
	fun load(context: Context) {
		this.context = context
		// A held ad is delivered at once instead of loading another.
		if(ad == null) {
			if(state == LoadState.WAITING) {
				state = LoadState.LOADING
				// Starts at -1 because loadNext increments before indexing, so index 0 is tried
				// first.
				loaderIndex = -1
				loadNext()
			}
		} else {
			onAdReady()
		}
	}

	override fun onAdLoaded(ad: AdPresenter) {
		this.ad = ad //set the ad present immediately
		onAdReady()
	}

	override fun onAdShown() {
		for(listener in getListeners()) {
			listener.onAdShown()
		}
	}

	override fun onAdCompleted() {
		for(listener in getListeners()) {
			listener.onAdCompleted()
		}
	}

	override fun onAdFailed() {
		// A failure moves on to the next loader; listeners hear of failure only once all are used
		// up.
		loadNext()
	}

	fun getListeners(): Set<AdListener2> = Collections.unmodifiableSet(listeners)

	private fun loadNext() {
		loaderIndex++
		if(loaderIndex >= loaders.size) {
			//all of the loader failed
			onLoadersExhausted()
		} else {
			loaders[loaderIndex].start(context, this) //start loading
		}
	}

	private fun onLoadersExhausted() {
		//all of the loader failed
		state = LoadState.WAITING
		for(listener in getListeners()) {
			listener.onAdFailed()
		}
	}

	private fun onAdReady() {
		// Both are reset before notifying, so each ad is handed out once and a listener may call
		// load again from its callback.
		state = LoadState.WAITING //no matter if successful
		val currentAd = ad
		ad = null //clean imminent var
		if(currentAd == null) {
			onLoadersExhausted() //nothing loaded return
		} else {
			for (listener in getListeners()) {
				//start to notify all the listeners of the successful load of the ad
				listener.onAdLoaded(currentAd)
			}
		}
	}

}
