package app.feedback

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import app.common.extensions.setClickAction
import app.ui.base.ListenerBaseView
import app.ui.base.ListenerRegistry
import com.melrotor.timetable.R
import com.google.android.material.snackbar.ContentViewCallback

/**
 * Three-step rating prompt. The first answer swaps in a follow-up question. The second answer is
 * sent to every registered FeedbackListener.
 */
class FeedbackView(inflater: LayoutInflater, parent: ViewGroup) : ListenerBaseView<FeedbackListener>(), ListenerRegistry, ContentViewCallback {
    /**
     * Changed on the first tap, before the fades run, so a second tap during the animation already
     * takes the follow-up branch.
     */
    var state: FeedbackState = FeedbackState.FIRST_QUESTION
    val animationDuration = 250L // ms
    init {
        setRootView(inflater.inflate(R.layout.layout_user_feedback_and_rating_bar, parent, false))
        // Index 0 is the negative button and 1 the positive one. ClickHandler does nothing for any
        // other index.
        rootView.findViewById<AppCompatButton>(R.id.button_negative_return).setClickAction(listener = ClickHandler(0, this))
        rootView.findViewById<AppCompatButton>(R.id.button_positive_return).setClickAction(listener = ClickHandler(1, this))
    }

    /**
     * The state is read when the tap happens, not when the handler is created, so one handler
     * serves every step.
     */
    class ClickHandler(val index: Int, val owner: FeedbackView) : (View) -> Unit {
        override fun invoke(view: View) {
            when(index) {
                0 -> {
                    when (owner.state) {
                        FeedbackState.FIRST_QUESTION -> {
                            owner.state = FeedbackState.DECRY
                            // Label, negative and positive button fade out over 250 ms with start
                            // delays of 0, 50 and 100 ms, finishing at 250, 300 and 350 ms. Each
                            // end action gets that view's new string.
                            owner.rootView.findViewById<TextView>(R.id.text_view_label)
                                .animate()
                                .setDuration(owner.animationDuration)
                                .alpha(0.0f)
                                .withEndAction(FeedbackPromptAnimator(owner = owner, message = R.string.please_rate_our_app_without_emoji))
                            owner.rootView.findViewById<AppCompatButton>(R.id.button_negative_return)
                                .animate()
                                .setDuration(owner.animationDuration)
                                .setStartDelay(50)
                                .alpha(0.0f)
                                .withEndAction(FeedbackPromptAnimator(owner = owner, message = R.string.no_thanks_without_emoji))

                            owner.rootView.findViewById<AppCompatButton>(R.id.button_positive_return)
                                .animate()
                                .setDuration(owner.animationDuration)
                                .setStartDelay(100)
                                .alpha(0.0f)
                                .withEndAction(FeedbackPromptAnimator(owner = owner, message = R.string.rate_now_without_emoji))
                        }
                        else -> {
                            // In either follow-up state the negative button only dismisses.
                            owner.listeners.forEach { listener -> listener.onDismissed() }
                        }
                    }
                }
                1 -> {
                    when (owner.state) {
                        FeedbackState.FIRST_QUESTION -> {
                            owner.state = FeedbackState.ENJOYING
                            owner.rootView.findViewById<TextView>(R.id.text_view_label)
                                .animate()
                                .setDuration(owner.animationDuration)
                                .alpha(0.0f)
                                .withEndAction(FeedbackPromptAnimator(owner = owner, message = R.string.do_you_mind_telling_us_what_we_should_improve_without_emoji))

                            owner.rootView.findViewById<AppCompatButton>(R.id.button_negative_return)
                                .animate()
                                .setDuration(owner.animationDuration)
                                .setStartDelay(50)
                                .alpha(0.0f)
                                .withEndAction(FeedbackPromptAnimator(owner = owner, message = R.string.cancel_without_emoji))
                            owner.rootView.findViewById<AppCompatButton>(R.id.button_positive_return)
                                .animate()
                                .setDuration(owner.animationDuration)
                                .setStartDelay(100)
                                .alpha(0.0f)
                                .withEndAction(FeedbackPromptAnimator(owner = owner, message = R.string.send))
                        }
                        // A positive answer after the first positive answer asks for written
                        // feedback.
                        FeedbackState.ENJOYING -> {
                            owner.listeners.forEach { listener -> listener.onFeedbackRequested() }
                        }
                        // A positive answer after the first negative answer asks for a rating.
                        FeedbackState.DECRY -> {
                            owner.listeners.forEach { listener -> listener.onRateRequested() }
                        }
                    }
                }
            }
        }
    }
    enum class FeedbackState {
        FIRST_QUESTION,
        ENJOYING,
        DECRY
    }
    override fun s(index: Int, until: Int) {}
    override fun w(from: Int, `for`: Int) {}
}
