/*
 * On the first touch of a gesture, it pauses the blink animation, hides the blink image, starts
 * dragging the alarm icon and gives a minimal vibration.
 */
package app.timetable.alarm

import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import app.util.CenteredDragShadowBuilder
import com.melrotor.timetable.R
import com.melrotor.timetable.screens.AlarmActivity

/**
 * Touches on any view start a drag of the alarm icon with a short vibration.
 */
class AlarmTouchListener(val activity: AlarmActivity, val vibrator: Vibrator): View.OnTouchListener {
	override fun onTouch(view: View, event: MotionEvent): Boolean {
		// Only a finger going down acts; moves and lifts pass through untouched.
		if (event.action == MotionEvent.ACTION_DOWN) {
			activity.blinkAnimator?.pause()
			activity.findViewById<ImageView>(R.id.image_view_blink).visibility = View.INVISIBLE
			// The drag always starts from the alarm icon, whichever view was touched
			activity.findViewById<ImageView>(R.id.image_view_alarm).startDrag(null, CenteredDragShadowBuilder(activity.findViewById(R.id.image_view_alarm)), null, 0)

			// VibrationEffect exists from API 26; older devices use the plain duration instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// One-millisecond pulse at amplitude 1, the lowest value in the 1–255 range.
				vibrator.vibrate(VibrationEffect.createOneShot(1L, 1))
			} else {
				@Suppress("DEPRECATION") vibrator.vibrate(1L)
			}
		}
		// Returning false leaves the touch unconsumed, so the view's own touch handling still
		// runs.
		return false
	}
}
