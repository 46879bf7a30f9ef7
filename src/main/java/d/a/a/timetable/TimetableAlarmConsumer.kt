package d.a.a.timetable

import a0.a.s.b
import android.content.Context
import app.data.join.Week
import app.element.TimetableElement
import app.util.reminder.ReminderNotifier
import java.util.ArrayList
import java.util.Calendar

class TimetableAlarmConsumer(private val context: Context): b<Array<Week>> {

	override fun g(t: Array<Week>) {
		val start = Calendar.getInstance()
		// A separate Calendar, so moving the day cursor leaves the week's own first day unchanged.
		start.timeInMillis = t[0].firstDayOfWeek.timeInMillis

		for (week in t) {
			// Every week's activities are loaded before any day is scanned.
			week.loadActivities(context)
		}

		var minimumTime = Long.MAX_VALUE
		val elementIds = ArrayList<TimetableElement>() //can be multiple elements in the same minimum time
		val time = System.currentTimeMillis() //search from the start of the generating
		//iterate for each week
		for (week in t) {
			// One cursor runs through all weeks without reset, stepping a day at a time until the
			// calendar's first weekday comes round.
			do {
				//check the elements of the current day
				for (element in week.activitiesByDay[start[Calendar.DAY_OF_WEEK]]) {
					element.setCurrentStartTime(start) // set the current start date and time
					if (element.startDate.time > time && element.reminder.enabled) {
						val currentStartTime = element.currentStartTime
							?: throw Exception("getCurrentReminderStartTimeForHandlingInMillis called before setCurrentStartTime")
						val handlingTime = Calendar.getInstance()
						handlingTime.timeInMillis = currentStartTime.timeInMillis
						// Example: a 10:00 start with 15 minutesBefore gives 09:45.
						handlingTime.add(Calendar.MINUTE, -element.reminder.minutesBefore)
						val handlingTimeMillis = handlingTime.timeInMillis
						// Equal times are collected together; a strictly earlier time discards
						// them and becomes the new minimum.
						if (handlingTimeMillis > element.id && handlingTimeMillis <= minimumTime) {
							if (handlingTimeMillis < minimumTime) {
								elementIds.clear()
								minimumTime = handlingTimeMillis
							}
							elementIds.add(element)
						}
					}
				}
				//increment the day until the first day of the week is reached again
				start.add(Calendar.DAY_OF_WEEK, 1)
			} while (start[Calendar.DAY_OF_WEEK] != start.firstDayOfWeek) //end of t iteration
		}
		// Every tied element gets an alarm at the same minimumTime; if none qualified, nothing is
		// scheduled.
		for (element in elementIds) {
			if (element.reminder.showAlarm) {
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
