/*
 * Checks the two-step feedback prompt of the timetable screen. Each test seeds the opening
 * counters in the default preferences, opens the screen and taps the prompt's buttons. Each answer
 * either moves to the next question or starts the matching intent.
 */
package app.feedback

import android.content.Intent
import android.os.Looper
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.melrotor.timetable.R
import com.melrotor.timetable.resetProcessState
import com.melrotor.timetable.screens.timetable.render.day_renderer.full.ActivityFullTimetableRender
import com.melrotor.timetable.startedApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FeedbackPromptTest {
    @After
    fun tearDown() = resetProcessState()

    /**
     * The label is found as a sibling of the positive button, so null means no prompt is in the
     * window.
     */
    private fun ActivityFullTimetableRender.label(): TextView? =
        window.decorView.findViewById<View>(R.id.button_positive_return)?.let { (it.parent as View).findViewById(R.id.text_view_label) }

    private fun ActivityFullTimetableRender.answer(button: Int) {
        window.decorView.findViewById<View>(button).performClick()
        // Idling a second of looper time lets delayed posts run before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Thirteen openings counted so far, the first one four days ago, the last one [hoursAgo] ago (none: as the start left it). */
    private fun openedThirteenTimes(hoursAgo: Long? = null, lastRequest: Long = -1L) = PreferenceManager.getDefaultSharedPreferences(startedApp()).edit()
        .putInt("shared_preferences_app_opening_counter", 13)
        .putLong("shared_preferences_app_first_opening_ever_timestamp", System.currentTimeMillis() - 4 * DateUtils.DAY_IN_MILLIS)
        .putLong("shared_preferences_last_feedback_request_timestamp", lastRequest)
        .apply { hoursAgo?.let { putLong("shared_preferences_app_last_opening_timestamp", System.currentTimeMillis() - it * DateUtils.HOUR_IN_MILLIS) } }
        .commit()

    /**
     * setup() takes the activity to resumed, and idling the main looper runs what was posted while
     * resuming before the prompt is looked for.
     */
    private fun open() = Robolectric.buildActivity(ActivityFullTimetableRender::class.java).setup().get().also { ShadowLooper.idleMainLooper() }

    @Test
    fun theFourteenthOpeningAsksOnceAndEachAnswerLeadsToItsRequest() {
        // commit writes the seeded values before open() starts the activity. With no hoursAgo, the
        // last-opening time is left as start-up stored it.
        openedThirteenTimes()
        val unhappy = open()
        assertEquals(unhappy.getString(R.string.are_you_enjoying_this_app), unhappy.label()!!.text.toString())
        unhappy.answer(R.id.button_negative_return)
        assertEquals(unhappy.getString(R.string.would_you_mind_give_me_some_feedback), unhappy.label()!!.text.toString())
        unhappy.answer(R.id.button_positive_return)
        // The mail intent comes wrapped: the started intent carries it as its EXTRA_INTENT.
        val mail = shadowOf(unhappy).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)

        // Asked less than two weeks ago: the next counted opening does not ask again.
        openedThirteenTimes(hoursAgo = 4, lastRequest = System.currentTimeMillis())
        assertNull(open().label())

        // Four hours since the last opening is outside the three-hour window of the other test, so
        // this opening is counted and, with no recent request, asks again.
        openedThirteenTimes(hoursAgo = 4)
        val happy = open()
        happy.answer(R.id.button_positive_return)
        assertEquals(happy.getString(R.string.how_about_a_rating_on_the_app_store_then), happy.label()!!.text.toString())
        happy.answer(R.id.button_positive_return)
        val store = shadowOf(happy).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.melrotor.timetable", store.dataString)
    }

    @Test
    fun anOpeningWithinThreeHoursOfTheLastIsNotCounted() {
        openedThirteenTimes(hoursAgo = 2)
        // Two hours is within three, so the count stays at 13 and no prompt shows.
        assertNull(open().label())
    }
}
