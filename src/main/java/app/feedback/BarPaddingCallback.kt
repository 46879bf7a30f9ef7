/*
 * Keeps a content view clear of the feedback bar. onShown saves the view's bottom padding and adds
 * the bar's measured height to it, and onDismissed puts the saved value back.
 */
package app.feedback

import android.view.View
import com.google.android.material.snackbar.BaseTransientBottomBar

class BarPaddingCallback(val contentView: View) : BaseTransientBottomBar.BaseCallback<FeedbackSnackbar>() {
    /**
     * Set by onShown and 0 until then, so a dismissal before any show sets the bottom padding to
     * 0.
     */
    var savedBottomPadding: Int = 0

    override fun onDismissed(snackBar: FeedbackSnackbar?, event: Int) {
        contentView.setPadding(
            contentView.paddingLeft,
            contentView.paddingTop,
            contentView.paddingRight,
            savedBottomPadding
        )
    }

    override fun onShown(snackBar: FeedbackSnackbar?) {
        savedBottomPadding = contentView.paddingBottom
        contentView.setPadding(
            contentView.paddingLeft,
            contentView.paddingTop,
            contentView.paddingRight,
            savedBottomPadding + (snackBar?.view?.measuredHeight ?: 0)
        )
    }
}
