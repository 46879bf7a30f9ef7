/*
 * Fills in one part of the feedback prompt on a FeedbackView and fades it in, chosen by id: 0 the
 * label text, 1 the negative button, 2 the positive button. As a Runnable, each step can be posted
 * or delayed on its own, and all three take their duration from the same view, so they fade at one
 * speed. Any other id throws a NullPointerException.
 */
package unnamed;

import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.feedback.FeedbackView;

import com.melrotor.timetable.R;

import kotlin.jvm.internal.Intrinsics;

public final class FeedbackPromptAnimator implements Runnable {
  public final int id;
  public final Object target;

  public FeedbackPromptAnimator(int i, Object obj) {
    this.id = i;
    this.target = obj;
  }

  @Override
  public final void run() {
    switch (this.id) {
      case 0:
        TextView textView = (TextView) ((FeedbackView) this.target).getRootView().findViewById(R.id.text_view_label);
        Intrinsics.checkNotNullExpressionValue(textView, "getRootView().text_view_label");
        // The text is set first and the alpha then animates from whatever value the label has now
        // to fully opaque over getAnimationDuration(), so the new text appears as the label fades
        // in.
        textView.setText(((FeedbackView) this.target).getString(R.string.would_you_mind_give_me_some_feedback));
        ((TextView) ((FeedbackView) this.target).getRootView().findViewById(R.id.text_view_label)).animate().setDuration(((FeedbackView) this.target).getAnimationDuration()).alpha(1.0f);
        return;
      case 1:
        Button button = (AppCompatButton) ((FeedbackView) this.target).getRootView().findViewById(R.id.button_negative_return);
        Intrinsics.checkNotNullExpressionValue(button, "getRootView().button_negative_return");
        // The negative button gets the no thanks text, then fades to full opacity at the same
        // speed as the label.
        button.setText(((FeedbackView) this.target).getString(R.string.no_thanks));
        ((AppCompatButton) ((FeedbackView) this.target).getRootView().findViewById(R.id.button_negative_return)).animate().setDuration(((FeedbackView) this.target).getAnimationDuration()).alpha(1.0f);
        return;
      case 2:
        Button button2 = (AppCompatButton) ((FeedbackView) this.target).getRootView().findViewById(R.id.button_positive_return);
        Intrinsics.checkNotNullExpressionValue(button2, "getRootView().button_positive_return");
        // The positive button gets the ok sure text and fades in the same way; the non-null check
        // above throws first if the layout lacks this button.
        button2.setText(((FeedbackView) this.target).getString(R.string.ok_sure));
        ((AppCompatButton) ((FeedbackView) this.target).getRootView().findViewById(R.id.button_positive_return)).animate().setDuration(((FeedbackView) this.target).getAnimationDuration()).alpha(1.0f);
        return;
      default:
        throw null;
    }
  }
}
