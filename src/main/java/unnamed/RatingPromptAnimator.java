/*
 * Fills in one part of the rating prompt on a FeedbackView and fades it in, chosen by id: 0 the
 * label that asks for an app store rating, 1 the negative button, 2 the positive button. Each step
 * is a Runnable, so it can be posted or delayed on its own, and all of them use the view's
 * animation duration. Any other id throws a NullPointerException.
 */
package unnamed;

import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.feedback.FeedbackView;

import com.melrotor.timetable.R;

import kotlin.jvm.internal.Intrinsics;

public final class RatingPromptAnimator implements Runnable {
  public final int id;
  public final Object target;

  public RatingPromptAnimator(int i, Object obj) {
    this.id = i;
    this.target = obj;
  }

  @Override
  public final void run() {
    switch (this.id) {
      case 0:
        TextView textView = (TextView) ((FeedbackView) this.target).getRootView().findViewById(R.id.text_view_label);
        Intrinsics.checkNotNullExpressionValue(textView, "getRootView().text_view_label");
        // The label text is replaced first, then its alpha animates from the current value to
        // fully opaque, so the rating question appears as the label fades in.
        textView.setText(((FeedbackView) this.target).getString(R.string.how_about_a_rating_on_the_app_store_then));
        ((TextView) ((FeedbackView) this.target).getRootView().findViewById(R.id.text_view_label)).animate().setDuration(((FeedbackView) this.target).getAnimationDuration()).alpha(1.0f);
        return;
      case 1:
        Button button = (AppCompatButton) ((FeedbackView) this.target).getRootView().findViewById(R.id.button_negative_return);
        Intrinsics.checkNotNullExpressionValue(button, "getRootView().button_negative_return");
        // The negative button gets the no thanks text and fades to full opacity at the same speed
        // as the label.
        button.setText(((FeedbackView) this.target).getString(R.string.no_thanks));
        ((AppCompatButton) ((FeedbackView) this.target).getRootView().findViewById(R.id.button_negative_return)).animate().setDuration(((FeedbackView) this.target).getAnimationDuration()).alpha(1.0f);
        return;
      case 2:
        Button button2 = (AppCompatButton) ((FeedbackView) this.target).getRootView().findViewById(R.id.button_positive_return);
        Intrinsics.checkNotNullExpressionValue(button2, "getRootView().button_positive_return");
        // The positive button gets the ok sure text and fades in the same way; the check above
        // throws first if the layout has no such button.
        button2.setText(((FeedbackView) this.target).getString(R.string.ok_sure));
        ((AppCompatButton) ((FeedbackView) this.target).getRootView().findViewById(R.id.button_positive_return)).animate().setDuration(((FeedbackView) this.target).getAnimationDuration()).alpha(1.0f);
        return;
      default:
        throw null;
    }
  }
}
