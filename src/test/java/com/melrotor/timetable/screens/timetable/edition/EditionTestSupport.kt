/*
 * Shared helpers for the edition tests that drive the full timetable in Robolectric. openTimetable
 * and settled bring the screen to rest by pumping the main looper between real-time sleeps, since
 * the app's background work runs on real threads. texts, shows and findText read visible text from
 * a view tree. openElement and receive round-trip a screen started for a result, and
 * chooseAlarmSound works the reminder and sound dialogs.
 */
package com.melrotor.timetable.screens.timetable.edition

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.melrotor.timetable.R
import com.melrotor.timetable.screens.MainActivity
import com.melrotor.timetable.screens.timetable.render.day_renderer.full.ActivityFullTimetableRender
import com.melrotor.timetable.startedApp
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/** The full day timetable as the launcher opens it once the terms are accepted. */
fun openTimetable(): ActivityFullTimetableRender {
    val app = startedApp()
    // commit writes synchronously, so MainActivity already sees the cleared flag when it is built
    // below.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_first_launch", false).commit()
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // The timetable is built from the intent MainActivity started rather than launched directly.
    return settled(Robolectric.buildActivity(ActivityFullTimetableRender::class.java, shadowOf(main).nextStartedActivity).setup().get())
}

/** Lets the app's background work and main-thread posts run until done() or a few seconds pass. */
fun <T> settled(value: T, millis: Long = 2000, done: () -> Boolean = { false }): T {
    val end = System.currentTimeMillis() + millis
    // done defaults to false, so without it the loop always lasts the full time, about 2000 / 20 =
    // 100 rounds.
    while (!done() && System.currentTimeMillis() < end) {
        Thread.sleep(20)
        ShadowLooper.idleMainLooper()
    }
    return value
}

/** Lets time pass on the main thread (click throttles, snackbars). */
fun passTime(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

fun texts(view: View): List<String> = when {
    // A view that is not visible prunes its whole subtree, and blank texts are dropped.
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun Activity.shows(text: String) = texts(window.decorView).contains(text)

fun findText(view: View, text: String): TextView? = when {
    view.visibility != View.VISIBLE -> null
    view is TextView && view.text.toString() == text -> view
    // Searches depth first and returns the first visible TextView whose text equals text exactly.
    view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findText(view.getChildAt(it), text) }.firstOrNull()
    else -> null
}

/** Taps the element showing text on the timetable and opens the screen it starts for a result. */
fun <T : Activity> ActivityFullTimetableRender.openElement(text: String, screen: Class<T>): Pair<Intent, T> {
    var view: View? = findText(window.decorView, text)
    // Climbs from the text to the nearest ancestor with a click listener; the !! throws if the
    // text is absent or nothing above it is clickable.
    while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
    view!!.performClick()
    val intent = shadowOf(this).nextStartedActivityForResult.intent
    return intent to settled(Robolectric.buildActivity(screen, intent).setup().get())
}

/** Hands the finished screen's result back to the timetable, as Android does. */
fun ActivityFullTimetableRender.receive(intent: Intent, screen: Activity) {
    // Robolectric matches the result to its request by the intent that started the screen.
    shadowOf(this).receiveResult(intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    settled(Unit)
}

/** Lays a list out tall enough to hold every row. */
fun RecyclerView.laidOut(): RecyclerView = apply {
    // An exact width of 1000 and an AT_MOST height of 20000 let the list grow to its content, so
    // every row is bound.
    measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
    layout(0, 0, 1000, measuredHeight)
}

/** In the reminder dialog just opened: Alarm, then the named sound in the sound picker, then OK. */
fun chooseAlarmSound(sound: String) {
    // Settling first lets the reminder dialog appear and become the latest dialog.
    val reminder = settled(Unit).let { ShadowDialog.getLatestDialog() as android.app.AlertDialog }
    reminder.findViewById<View>(R.id.chip_alarm).performClick()
    reminder.findViewById<View>(R.id.button_ringtone).performClick()
    val picker = settled(Unit).let { ShadowDialog.getLatestDialog() as android.app.AlertDialog }
    // The sound's text sits inside its row, and a click on the row selects the sound.
    findText(picker.findViewById<RecyclerView>(R.id.recycler).laidOut(), sound)!!.let { (it.parent as View).performClick() }
    picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
    reminder.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
    settled(Unit, 200)
}
