package d.a.a.ads.loader

import android.content.Context
import d.a.a.ads.AdPresenter

/**
 * The abstract class of an AdLoader
 */
abstract class AdLoader {

	/**
	 * The interface of a listener for this loader
	 */
	interface AdLoaderListener {
		/**
		 * Called when the ad has been loaded and presented
		 * @param ad the presenting ad class
		 */
		fun onAdLoaded(ad: AdPresenter)

		/**
		 * Called when the ad has been shown
		 */
		fun onAdShown()

		/**
		 * Called when the ad has been completed
		 */
		fun onAdCompleted()

		/**
		 * Called when the ad has been failed
		 */
		fun onAdFailed()
	}

	/**
	 * Null until start runs; callbacks before that reach no listener.
	 */
	var listener: AdLoaderListener? = null
	var context: Context? = null

	/**
	 * Called when the loading should begin
	 * @param context the context
	 * @param listener the AdLoaderListener
	 */
	open fun start(context: Context?, listener: AdLoaderListener) {
		this.context = context
		this.listener = listener
	}

	/**
	 * Called when the activity/context is destroyed
	 */
	abstract fun destroy()

	/**
	 * Called when the activity/context is in the pause state
	 */
	abstract fun pause()

	/**
	 * Called when the activity/context is back to the resume state
	 */
	abstract fun resume()

}
