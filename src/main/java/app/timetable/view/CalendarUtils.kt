/*
 * Resets a Calendar to the start of a day or week, plus small helpers for views, the keyboard, the
 * store page and feedback mail.
 */
package app.timetable.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.melrotor.timetable.R
import java.util.Calendar

object CalendarUtils {

    fun resetToStartOfDay(calendar: Calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }

    fun resetToStartOfWeek(calendar: Calendar) {
        resetToStartOfDay(calendar)
        // Moves back to the locale's first weekday within the same week. With a Monday start, a
        // Thursday at 14:30 becomes Monday at 00:00.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
    }

    fun hide(view: View) {
        view.visibility = View.GONE
    }

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hideKeyboard(activity: Activity) {
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Falls back to a new View when nothing has focus, so the call still has a view to ask for
        // a token.
        manager.hideSoftInputFromWindow((activity.currentFocus ?: View(activity)).windowToken, 0)
    }

    fun rateApp(context: Context) {
        context.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)))
    }

    fun sendFeedback(context: Context) {
        // A mailto: with no address lets the user pick a mail app and a recipient; the subject is
        // the app name.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
        context.startActivity(Intent.createChooser(intent, null))
    }
}
