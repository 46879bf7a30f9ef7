/*
 * Callbacks fired by the feedback bar's buttons: dismiss, rate, or written feedback.
 */
package app.feedback

interface FeedbackListener {
    fun onDismissed()
    fun onRateRequested()
    fun onFeedbackRequested()
}
