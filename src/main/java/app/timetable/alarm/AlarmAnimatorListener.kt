/*
 * After the alarm animation ends, waits 700 ms on a global coroutine, then reads the activity's
 * intent. It schedules a snoozed reshow of the timetable element it carries, or a homework alarm
 * when there is none, and then finishes the activity.
 */
package app.timetable.alarm

import android.animation.Animator
import app.element.TimetableElement
import app.util.reminder.ReminderNotifier
import com.melrotor.timetable.screens.AlarmActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AlarmAnimatorListener(private val activity: AlarmActivity): Animator.AnimatorListener {
	override fun onAnimationEnd(animator: Animator) {
		GlobalScope.launch {
			Thread.sleep(700L)
			val element = activity.intent?.getParcelableExtra<TimetableElement>("extra_timetable_element")
			if (element != null) {
				ReminderNotifier.scheduleSnoozedReshow(activity, element)
			} else {
				// No timetable element: snooze the homework alarm by ten minutes
				val homeworkCount = activity.intent?.getIntExtra("extra_homework_count", -1) ?: -1
				// The homework count is -1 when the intent is null or the extra is absent.
				ReminderNotifier.scheduleHomeworkAlarm(activity, System.currentTimeMillis() + 10 * 60 * 1000, homeworkCount)
			}
			activity.finish()
		}
	}

	override fun onAnimationStart(animator: Animator) { }
	override fun onAnimationCancel(animator: Animator) { }
	override fun onAnimationRepeat(animator: Animator) { }
}
