/*
 * Drives the homework reminder settings screen in Robolectric and checks what it stores and what
 * it plays. The first test changes every control through the real dialogs, then reads the default
 * shared preferences back. The second test records each media player the screen creates and checks
 * their states as sounds are previewed and the picker is cancelled. Each test starts from
 * startedApp, and tearDown calls resetProcessState after every test.
 */
package com.melrotor.timetable.screens.homeworksettings

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.widget.Button
import android.widget.CheckBox
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.melrotor.timetable.R
import com.melrotor.timetable.resetProcessState
import com.melrotor.timetable.startedApp
import d.a.a.a.alarmpicker.AlarmRingtone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeworkSettingsActivityTest {

    @After
    fun tearDown() = resetProcessState()

    @Test
    fun theChosenSettingsAreSaved() {
        val app = startedApp()
        val activity = Robolectric.buildActivity(HomeworkSettingsActivity::class.java).setup().get()
        val preferences = PreferenceManager.getDefaultSharedPreferences(app)
        // Posted main-thread work runs first, so the checkbox is read in the state the screen
        // settles on; it is expected to start checked.
        ShadowLooper.idleMainLooper()
        assertTrue(activity.findViewById<CheckBox>(R.id.checkbox).isChecked)

        activity.findViewById<CheckBox>(R.id.checkbox).performClick()
        activity.findViewById<android.view.View>(R.id.chip_alarm).performClick()
        activity.findViewById<Button>(R.id.button_reminder_hour).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(7, 30)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        activity.findViewById<Button>(R.id.button_ringtone).performClick()
        ShadowLooper.idleMainLooper()
        val picker = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        val recycler = picker.findViewById<RecyclerView>(R.id.recycler)
        // Dialog lists are not laid out on their own here. Measuring and laying out a
        // 2000-pixel-tall area binds the first rows; without it, findViewHolderForAdapterPosition
        // returns null.
        recycler.measure(0, 0); recycler.layout(0, 0, 320, 2000)
        // The row at adapter position 2 is expected to stand for AlarmRingtone.RINGTONES[1], as
        // the assertions below check.
        recycler.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        // The default passed is true, so reading false proves the cleared checkbox was written and
        // is not merely missing.
        assertFalse(preferences.getBoolean("homework_reminder_enabled", true))
        assertEquals(true, preferences.getBoolean("homework_reminder_is_alarm", false))
        assertEquals(7 to 30, preferences.getInt("homework_reminder_hour", 0) to preferences.getInt("homework_reminder_minute", 0))
        assertEquals(AlarmRingtone.RINGTONES[1].id, preferences.getInt("HOMEWORK_REMINDER_ALARM_RINGTONE_ID", 0))
        assertEquals(AlarmRingtone.RINGTONES[1].name, activity.findViewById<Button>(R.id.button_ringtone).text.toString())
    }

    @Test
    fun eachPreviewedSoundStopsTheOneBeforeAndClosingThePickerStopsTheLast() {
        startedApp()
        val players = mutableListOf<ShadowMediaPlayer>()
        // Every media source reports a 1000 ms duration and no preparation delay, and the shadow
        // of every created player is collected.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        val activity = Robolectric.buildActivity(HomeworkSettingsActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        for (kind in listOf(R.id.chip_notification, R.id.chip_alarm)) {
            activity.findViewById<android.view.View>(kind).performClick()
            // Puts two seconds of clock time between the chip tap and the ringtone tap in each
            // round.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
            activity.findViewById<Button>(R.id.button_ringtone).performClick()
            ShadowLooper.idleMainLooper()
            val picker = ShadowDialog.getLatestDialog() as android.app.AlertDialog
            val recycler = picker.findViewById<RecyclerView>(R.id.recycler)
            recycler.measure(0, 0); recycler.layout(0, 0, 320, 2000)
            // Emptied so that only the players made by the two previews below are counted.
            players.clear()
            (1..2).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }.forEach { it.performClick() }
            // Previewing row 2 releases the player from row 1, which reaches END, while its own
            // player keeps playing in STARTED.
            assertEquals(listOf(ShadowMediaPlayer.State.END, ShadowMediaPlayer.State.STARTED), players.map { it.state })
            picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            ShadowLooper.idleMainLooper()
            // Cancelling the picker must also end the player that is still sounding.
            assertEquals(ShadowMediaPlayer.State.END, players.last().state)
        }
    }
}
