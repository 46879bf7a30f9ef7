package d.a.a.ads

/**
 * The actual presenter of the ad
 */
abstract class AdPresenter {

	/**
	 * The show method
	 */
	abstract fun show();

}
