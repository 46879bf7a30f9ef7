/*
 * On each animator frame, scales the snooze icon linearly between startScale and endScale by the
 * animated fraction. It also fades the icon's drawable out and the snooze text in.
 */
package app.timetable.alarm

import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melrotor.timetable.R
import com.melrotor.timetable.screens.AlarmActivity

class SnoozeScaleListener(private val activity: AlarmActivity, private val startScale: Float, private val endScale: Float):
	ValueAnimator.AnimatorUpdateListener {
	override fun onAnimationUpdate(animation: ValueAnimator) {
		// The animated value is cast to Float. At 0.05 the icon alpha is 127, and at 0.75 the text
		// alpha is 0.5. At or below 0.5 the text alpha is left unchanged.
		val percent = animation.animatedValue as Float
		// With startScale 1, endScale 3 and percent 0.25, the scale is 1.5.
		val scale = (endScale - startScale) * percent + startScale
		(activity.findViewById<View>(R.id.image_view_snooze) as ImageView).scaleX = scale
		(activity.findViewById<View>(R.id.image_view_snooze) as ImageView).scaleY = scale
		// The icon fades out during the first tenth of the animation
		if (percent < 0.1f) {
			(activity.findViewById<View>(R.id.image_view_snooze) as ImageView).drawable.alpha = ((0.1f - percent) / 0.1f * 255).toInt()
		} else {
			(activity.findViewById<View>(R.id.image_view_snooze) as ImageView).drawable.alpha = 0
		}
		// The text fades in during the second half
		if (percent > 0.5f) {
			(activity.findViewById<View>(R.id.text_view_snooze) as TextView).alpha = (percent - 0.5f) / (1-0.5f)
		}
	}
}
