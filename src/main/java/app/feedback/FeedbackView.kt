/*
 * Content of the feedback bar as a small question flow. Index 0 marks the negative button and
 * index 1 the positive one, and both go to ClickHandler. From FIRST_QUESTION, either answer moves
 * the state to DECRY or ENJOYING and fades out the label and both buttons in stages. A later tap
 * goes to every registered listener as a dismiss, feedback or rate request. FeedbackSnackbar adds
 * itself to listeners and turns these calls into actions on the bar.
 */
package app.feedback

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import app.util.setDebouncedClickListener
import app.ui.base.ListenerBaseView
import app.ui.base.ListenerRegistry
import com.melrotor.timetable.R
import com.google.android.material.snackbar.ContentViewCallback
import unnamed.FeedbackPromptAnimator
import unnamed.RatingPromptAnimator

class FeedbackView(inflater: LayoutInflater, parent: ViewGroup) : ListenerBaseView<FeedbackListener>(), ListenerRegistry<FeedbackListener>, ContentViewCallback {
    /**
     * ClickHandler reads this to choose the action. It moves forward only from FIRST_QUESTION, so
     * a later state never changes again.
     */
    var state: FeedbackState = FeedbackState.FIRST_QUESTION
    val animationDuration = 250L // ms
    init {
        // Inflated without attaching, since FeedbackSnackbar hands rootView to the bar as its
        // content.
        setRootView(inflater.inflate(R.layout.layout_user_feedback_and_rating_bar, parent, false))
        rootView.findViewById<AppCompatButton>(R.id.button_negative_return).setDebouncedClickListener(listener = ClickHandler(0, this))
        rootView.findViewById<AppCompatButton>(R.id.button_positive_return).setDebouncedClickListener(listener = ClickHandler(1, this))
    }

    /**
     * One handler per button, told apart by index; any index other than 0 or 1 does nothing.
     */
    class ClickHandler(val index: Int, val owner: FeedbackView) : (View) -> Unit {
        override fun invoke(view: View) {
            when(index) {
                0 -> {
                    when (owner.state) {
                        FeedbackState.FIRST_QUESTION -> {
                            // Set before the fades start, so a second tap during the 350 ms fade
                            // already acts on DECRY: negative dismisses and positive requests
                            // feedback.
                            owner.state = FeedbackState.DECRY
                            // Label, negative and positive button fade out over 250 ms with start
                            // delays of 0, 50 and 100 ms, finishing at 250, 300 and 350 ms. Each
                            // end action sets that view's new string (0 label, 1 negative, 2
                            // positive).
                            owner.rootView.findViewById<TextView>(R.id.text_view_label)
                                .animate()
                                .setDuration(owner.animationDuration)
                                .alpha(0.0f)
                                .withEndAction(FeedbackPromptAnimator(0, owner))
                            owner.rootView.findViewById<AppCompatButton>(R.id.button_negative_return)
                                .animate()
                                .setDuration(owner.animationDuration)
                                .setStartDelay(50)
                                .alpha(0.0f)
                                .withEndAction(FeedbackPromptAnimator(1, owner))

                            owner.rootView.findViewById<AppCompatButton>(R.id.button_positive_return)
                                .animate()
                                .setDuration(owner.animationDuration)
                                .setStartDelay(100)
                                .alpha(0.0f)
                                .withEndAction(FeedbackPromptAnimator(2, owner))
                        }
                        else -> {
                            // In DECRY or ENJOYING a negative tap dismisses; FeedbackSnackbar
                            // answers onDismissed by dismissing the bar manually.
                            owner.listeners.forEach { listener -> listener.onDismissed() }
                        }
                    }
                }
                1 -> {
                    when (owner.state) {
                        FeedbackState.FIRST_QUESTION -> {
                            // Also set before the fades, so a positive tap during the fade already
                            // requests a rating.
                            owner.state = FeedbackState.ENJOYING
                            // Same staged fades as the negative path, with delays of 0, 50 and 100
                            // ms, but RatingPromptAnimator gets the end actions.
                            owner.rootView.findViewById<TextView>(R.id.text_view_label)
                                .animate()
                                .setDuration(owner.animationDuration)
                                .alpha(0.0f)
                                .withEndAction(RatingPromptAnimator(0, owner))

                            owner.rootView.findViewById<AppCompatButton>(R.id.button_negative_return)
                                .animate()
                                .setDuration(owner.animationDuration)
                                .setStartDelay(50)
                                .alpha(0.0f)
                                .withEndAction(RatingPromptAnimator(1, owner))
                            owner.rootView.findViewById<AppCompatButton>(R.id.button_positive_return)
                                .animate()
                                .setDuration(owner.animationDuration)
                                .setStartDelay(100)
                                .alpha(0.0f)
                                .withEndAction(RatingPromptAnimator(2, owner))
                        }
                        // A positive answer after the first negative answer asks for written
                        // feedback.
                        FeedbackState.DECRY -> {
                            owner.listeners.forEach { listener -> listener.onFeedbackRequested() }
                        }
                        // A positive answer after the first positive answer asks for a rating.
                        FeedbackState.ENJOYING -> {
                            owner.listeners.forEach { listener -> listener.onRateRequested() }
                        }
                    }
                }
            }
        }
    }
    /**
     * FIRST_QUESTION is the starting state; ENJOYING follows a positive first answer and DECRY a
     * negative one.
     */
    enum class FeedbackState {
        FIRST_QUESTION,
        ENJOYING,
        DECRY
    }
    /**
     * No-op, so the content adds no animation of its own when the bar shows or hides.
     */
    override fun animateContentIn(delay: Int, duration: Int) {}
    override fun animateContentOut(delay: Int, duration: Int) {}
}
