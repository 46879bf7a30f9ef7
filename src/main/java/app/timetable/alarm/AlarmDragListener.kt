/*
 * Turns a drag on the alarm screen into snooze, remove, or a reset. Drag start measures the gap
 * between the snooze and alarm icons. Each location update compares the drag x with the snooze,
 * alarm and remove icon edges, pulses the vibrator when a side threshold is crossed, and shrinks
 * the icons and fades in a background as the drag nears a side. Drag end acts on the two flags the
 * last update left.
 */
package app.timetable.alarm

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.DragEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.common.math.util.Interpolator
import com.melrotor.timetable.R
import com.melrotor.timetable.screens.AlarmActivity
import com.melrotor.timetable.screens.homeworklist.HomeworkListActivity

internal class AlarmDragListener(
    private val alarmActivity: AlarmActivity,
    private val vibrator: Vibrator,
    private val snoozeBackground: Drawable?,
    private val removeBackground: Drawable?
) : View.OnDragListener {

    /**
     * Pixel gap from the snooze icon's right edge to the alarm icon's left edge. It is set on drag
     * start and is the divisor for both shrink ratios.
     */
    private var dragDistance: Int = 0
    /**
     * True while the drag x is at or left of the snooze icon's right edge. On drag end it selects
     * snooze.
     */
    private var snoozeVibrated = false
    /**
     * True while the drag x is at or right of the remove icon's left edge. On drag end it selects
     * remove, unless snooze is also set.
     */
    private var removeVibrated = false

    override fun onDrag(view: View, dragEvent: DragEvent?): Boolean {
        val sdk = Build.VERSION.SDK_INT
        // A null event is refused with false. Every other event returns true, which on
        // ACTION_DRAG_STARTED keeps further drag events coming to this view.
        if (dragEvent == null) return false
        if (dragEvent.action == DragEvent.ACTION_DRAG_STARTED) {
            val alarmImageView: ImageView = alarmActivity.findViewById(R.id.image_view_alarm)
            val circleRightMargin = alarmImageView.left
            val snoozeImageView: ImageView = alarmActivity.findViewById(R.id.image_view_snooze)
            // Example: a snooze right edge at 200 and an alarm left edge at 500 give a
            // dragDistance of 300.
            dragDistance = circleRightMargin - snoozeImageView.right
        } else if (dragEvent.action == DragEvent.ACTION_DRAG_LOCATION) {
            // Each threshold vibrates only on a change of side: the flag flips and one 1 ms pulse
            // fires, using VibrationEffect from API 26 and the long overload below it.
            if (dragEvent.x > alarmActivity.findViewById<ImageView>(R.id.image_view_snooze).right) {
                if (snoozeVibrated) {
                    snoozeVibrated = false
                    if (sdk >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(1L, 1))
                    } else {
                        vibrator.vibrate(1L)
                    }
                }
            } else {
                if (!snoozeVibrated) {
                    snoozeVibrated = true
                    if (sdk >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(1L, 1))
                    } else {
                        vibrator.vibrate(1L)
                    }
                }
            }
            if (dragEvent.x < alarmActivity.findViewById<ImageView>(R.id.image_view_remove_alarm).left) {
                if (removeVibrated) {
                    removeVibrated = false
                    if (sdk >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(1L, 1))
                    } else {
                        vibrator.vibrate(1L)
                    }
                }
            } else {
                if (!removeVibrated) {
                    removeVibrated = true
                    if (sdk >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(1L, 1))
                    } else {
                        vibrator.vibrate(1L)
                    }
                }
            }
            // Left of the alarm icon, the ratio shrinks the alarm icon as the drag nears the
            // snooze icon, floored at 0. With the numbers above, x = 350 gives (350 - 200) / 300 =
            // 0.5.
            if (dragEvent.x < alarmActivity.findViewById<ImageView>(R.id.image_view_alarm).left) {
                val alarmX = Math.max(
                        0F,
                        (dragEvent.x - alarmActivity.findViewById<ImageView>(R.id.image_view_snooze).right)
                                / dragDistance)
                alarmActivity.findViewById<ImageView>(R.id.image_view_alarm).scaleX = alarmX
                alarmActivity.findViewById<ImageView>(R.id.image_view_alarm).scaleY = alarmX
                // The snooze icon's scale comes from Interpolator.interpolate on the same ratio.
                // Its background alpha is 255 × (1 - ratio²), so a ratio of 0.5 gives 191 and a
                // ratio of 0 gives 255.
                val snoozeX = Interpolator.interpolate(1F, alarmX, 0.33F, 1F)
                alarmActivity.findViewById<ImageView>(R.id.image_view_snooze).scaleX = snoozeX
                alarmActivity.findViewById<ImageView>(R.id.image_view_snooze).scaleY = snoozeX
                // Also change the background alpha
                snoozeBackground?.alpha = (255 * (1F - alarmX * alarmX)).toInt()
            } else if (dragEvent.x > alarmActivity.findViewById<ImageView>(R.id.image_view_alarm).right) {
                // Mirror case right of the alarm icon: the distance left to the remove icon's left
                // edge, still divided by dragDistance. With remove's left edge at 800 and x = 650,
                // the ratio is 150 / 300 = 0.5.
                val alarmX = Math.max(
                        0F,
                        (alarmActivity.findViewById<ImageView>(R.id.image_view_remove_alarm).left -
                                dragEvent.x) / dragDistance)
                alarmActivity.findViewById<ImageView>(R.id.image_view_alarm).scaleX = alarmX
                alarmActivity.findViewById<ImageView>(R.id.image_view_alarm).scaleY = alarmX
                val snoozeX = Interpolator.interpolate(1F, alarmX, 0.33F, 1F)
                alarmActivity.findViewById<ImageView>(R.id.image_view_remove_alarm).scaleX = snoozeX
                alarmActivity.findViewById<ImageView>(R.id.image_view_remove_alarm).scaleY = snoozeX
                // Also change the background alpha
                removeBackground?.alpha = (255 * (1F - alarmX * alarmX)).toInt()
            } else {
                // Over the alarm icon itself, all three icons return to full size and both
                // backgrounds are hidden.
                alarmActivity.findViewById<ImageView>(R.id.image_view_alarm).scaleX = 1F
                alarmActivity.findViewById<ImageView>(R.id.image_view_snooze).scaleX = 1F
                alarmActivity.findViewById<ImageView>(R.id.image_view_alarm).scaleY = 1F
                alarmActivity.findViewById<ImageView>(R.id.image_view_snooze).scaleY = 1F
                alarmActivity.findViewById<ImageView>(R.id.image_view_remove_alarm).scaleX = 1F
                alarmActivity.findViewById<ImageView>(R.id.image_view_remove_alarm).scaleY = 1F
                snoozeBackground?.alpha = 0
                removeBackground?.alpha = 0
            }
        } else if (dragEvent.action == DragEvent.ACTION_DRAG_ENDED) {
            // The flags hold the state from the last location update. Snooze is checked first, so
            // it wins when both flags are set.
            if (snoozeVibrated) {
                alarmActivity.isDismissed = true
                val snoozeTextView: TextView = alarmActivity.findViewById(R.id.text_view_snooze)
                snoozeTextView.alpha = 0F
                snoozeTextView.visibility = View.VISIBLE
                val valueAnimator = ValueAnimator.ofFloat(0F, 1F)
                valueAnimator.interpolator = AccelerateDecelerateInterpolator()
                val imageViewLocations = IntArray(2)
                alarmActivity.findViewById<ImageView>(R.id.image_view_snooze)
                        .getLocationInWindow(imageViewLocations)
                val snoozePoint = Point(
                        imageViewLocations[0] +
                                alarmActivity.findViewById<ImageView>(R.id.image_view_snooze).width / 2,
                        imageViewLocations[1] +
                                alarmActivity.findViewById<ImageView>(R.id.image_view_snooze).height / 2)
                val cyclePoint = Point(
                        alarmActivity.findViewById<RelativeLayout>(R.id.top_container).right,
                        alarmActivity.findViewById<RelativeLayout>(R.id.top_container).top)
                val alarmImageView: ImageView = alarmActivity.findViewById(R.id.image_view_snooze)
                val initialScale = alarmImageView.scaleY
                val yDistance = cyclePoint.y - snoozePoint.y
                val xDistance = cyclePoint.x - snoozePoint.x
                // Distance from the snooze icon's centre, in window coordinates, to
                // top_container's right and top edges, divided by half the icon's height. For
                // example, 600 px over a 100 px icon gives 12, which is passed with the icon's
                // current scaleY to SnoozeScaleListener.
                val pointDistance = Math.sqrt((yDistance * yDistance + xDistance * xDistance).toDouble())
                var max = pointDistance.toFloat()
                max /= alarmActivity.findViewById<ImageView>(R.id.image_view_snooze).height / 2F
                valueAnimator.addUpdateListener(SnoozeScaleListener(alarmActivity, initialScale, max))
                valueAnimator.addListener(AlarmAnimatorListener(alarmActivity))
                // The 0-to-1 animation runs for 400 ms with accelerate-decelerate easing. The
                // snooze text was made visible at alpha 0 just before.
                valueAnimator.duration = 400
                valueAnimator.start()
            } else if (removeVibrated) {
                alarmActivity.isDismissed = true
                // Only an alarm started with extra_launched_for_homework set to true opens the
                // homework list before finishing. A missing extra counts as false.
                val isHomeworkAlarm: Boolean = alarmActivity.intent.getBooleanExtra("extra_launched_for_homework", false)
                if (isHomeworkAlarm) {
                    val intent = Intent(alarmActivity, HomeworkListActivity::class.java)
                    alarmActivity.startActivity(intent)
                }
                alarmActivity.finish()
            } else {
                // Released without crossing either threshold: the blink image is shown, the
                // alarmRingtone field is cleared before stopRingtone is called, and the icons
                // animate back to full size while the backgrounds hide at once.
                alarmActivity.findViewById<ImageView>(R.id.image_view_blink).visibility = View.VISIBLE
                alarmActivity.alarmRingtone = null
                alarmActivity.stopRingtone()
                alarmActivity.findViewById<ImageView>(R.id.image_view_alarm).animate()
                        .scaleX(1F)
                        .scaleY(1F)
                alarmActivity.findViewById<ImageView>(R.id.image_view_snooze).animate()
                        .scaleX(1F)
                        .scaleY(1F)
                alarmActivity.findViewById<ImageView>(R.id.image_view_remove_alarm).animate()
                        .scaleX(1F)
                        .scaleY(1F)
                snoozeBackground?.alpha = 0
                removeBackground?.alpha = 0
            }
        }
        return true
    }
}
