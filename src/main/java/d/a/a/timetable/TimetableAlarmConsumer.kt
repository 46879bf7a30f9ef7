package d.a.a.timetable

import io.reactivex.functions.Consumer
import android.content.Context
import app.data.join.Week
import app.element.TimetableElement
import app.util.reminder.ReminderNotifier
import java.util.ArrayList
import java.util.Calendar

class TimetableAlarmConsumer(private val context: Context): Consumer<Array<Week>> {

	override fun accept(t: Array<Week>) {
		val start = Calendar.getInstance()
		// A separate Calendar, so moving the day cursor leaves the week's own first day unchanged.
		start.timeInMillis = t[0].firstDayOfWeek.timeInMillis

		for (week in t) {
			// Every week's activities are loaded before any day is scanned.
			week.loadActivities(context)
		}

		var minimumTime = Long.MAX_VALUE
		val elements = ArrayList<TimetableElement>() //can be multiple elements in the same minimum time
		val time = System.currentTimeMillis() //search from the start of the generating
		//iterate for each week
		for (week in t) {
			// One cursor runs through all weeks without reset, stepping a day at a time until the
			// calendar's first weekday comes round.
			do {
				//check the elements of the current day
				for (element in week.activitiesByDay[start[Calendar.DAY_OF_WEEK]]) {
					element.setCurrentStartTime(start) // set the current start date and time
					if (element.currentStartDate.time > time && element.reminder.reminderIsActive) {
						val handlingTime = Calendar.getInstance()
						handlingTime.time = element.currentStartDate
						// Example: a 10:00 start with 15 minutesBefore gives 09:45.
						handlingTime.add(Calendar.MINUTE, -element.reminder.reminderTimerInMinutes)
						val handlingTimeMillis = handlingTime.timeInMillis
						// Equal times are collected together; a strictly earlier time discards
						// them and becomes the new minimum.
						if (handlingTimeMillis > time && handlingTimeMillis <= minimumTime) {
							if (handlingTimeMillis < minimumTime) {
								elements.clear()
								minimumTime = handlingTimeMillis
							}
							elements.add(element)
						}
					}
				}
				//increment the day until the first day of the week is reached again
				start.add(Calendar.DAY_OF_WEEK, 1)
			} while (start[Calendar.DAY_OF_WEEK] != start.firstDayOfWeek) //end of t iteration
		}
		// Every tied element gets an alarm at the same minimumTime; if none qualified, nothing is
		// scheduled.
		for (element in elements) {
			if (element.reminder.reminderIsAlarm) {
				ReminderNotifier.setAlarm(context, minimumTime,
					ReminderNotifier.createElementAlarmIntent(context, element),
					ReminderNotifier.createElementReminderBroadcast(context, element, "action_show_alarm_for_timetable_element", 1003))
			} else {
				ReminderNotifier.setAlarm(context, minimumTime,
					ReminderNotifier.createElementAlarmIntent(context, element),
					ReminderNotifier.createElementReminderBroadcast(context, element, "action_show_notification_for_timetable_element", 1004))
			}
		}
	}

}
