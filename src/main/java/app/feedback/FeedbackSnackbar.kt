package app.feedback

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.timetable.view.CalendarUtils
import com.melrotor.timetable.R
import com.google.android.material.snackbar.BaseTransientBottomBar

/**
 * Uses FeedbackView as its content and acts on the answers it reports. It is created and shown by
 * show().
 */
class FeedbackSnackbar(parent: ViewGroup, content: FeedbackView)
    : BaseTransientBottomBar<FeedbackSnackbar>(parent, content.rootView, content), FeedbackListener {
    init {
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.button_feedback_and_rating_background))
        view.setPadding(0, 0, 0, 0)
    }

    override fun onDismissed() {
        dispatchDismiss(BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_MANUAL)
    }

    /**
     * The stored timestamp is 14 days ahead, and canRequestFeedback adds a 14-day gap, so no new
     * prompt comes for about 28 days.
     */
    override fun onRateRequested() {
        CalendarUtils.rateApp(context)
        // postpones the next request by 14 days (in ms)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("shared_preferences_last_feedback_request_timestamp", System.currentTimeMillis() + 1209600000L).apply()
        dispatchDismiss(BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_MANUAL)
    }

    override fun onFeedbackRequested() {
        CalendarUtils.sendFeedback(context)
        // postpones the next request by 14 days (in ms)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("shared_preferences_last_feedback_request_timestamp", System.currentTimeMillis() + 1209600000L).apply()
        dispatchDismiss(BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_MANUAL)
    }

    companion object {
        const val DEFAULT_FLAGS = 0

        /**
         * Walks up from view, itself included. It stops at the first CoordinatorLayout or at the
         * android.R.id.content FrameLayout, and otherwise ends with the highest FrameLayout seen.
         * It throws IllegalArgumentException if neither kind is found.
         */
        fun show(view: View) {
            var parent: ViewGroup? = null
            // Start from the given view and traverse up the view hierarchy
            var currentView: View? = view

            while (currentView != null) {
                when {
                    // If we find a CoordinatorLayout, we use it
                    currentView is CoordinatorLayout -> {
                        parent = currentView
                        break
                    }
                    // If we find a FrameLayout, we check its id
                    currentView is FrameLayout -> {
                        // If the FrameLayout has the id of the content view, we've found our candidate
                        if (currentView.id == android.R.id.content) {
                            parent = currentView
                            break
                        } else {
                            // If not, keep this FrameLayout as a candidate and continue traversing up
                            parent = currentView
                        }
                    }
                }
                // Move up to the parent of the current view
                currentView = currentView.parent as? View
            }

            if (parent == null) {
                // At this point, if no suitable parent was found, throw an exception
                throw IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.")
            }

            val inflater = LayoutInflater.from(parent.context)
            val feedBackView = FeedbackView(inflater = inflater, parent = parent)
            val bar = FeedbackSnackbar(parent, feedBackView)
            // Stays up until an answer or a dismissal.
            bar.setDuration(BaseTransientBottomBar.LENGTH_INDEFINITE)
            // The bar is registered before it is shown, so every answer reaches it.
            feedBackView.listeners.add(bar)
            // Padding is applied to the given view, not to the chosen parent.
            bar.addCallback(BarPaddingCallback(view))
            bar.show()
        }
    }
}
