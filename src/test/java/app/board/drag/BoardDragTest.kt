/*
 * Drives a drag of the Maths element on today's board by calling the scroll view's drag listener
 * directly. It then checks three outcomes: the time label shown during the drag, the start saved
 * to the database after the drop, and the element the rebuilt board shows.
 */
package app.board.drag

import android.view.DragEvent
import android.view.View
import app.util.DateFormatter
import com.melrotor.timetable.R
import com.melrotor.timetable.database.TimetableDatabase
import com.melrotor.timetable.inBackground
import com.melrotor.timetable.resetProcessState
import com.melrotor.timetable.screens.timetable.render.RenderData
import com.melrotor.timetable.screens.timetable.render.day_renderer.full.ActivityFullTimetableRender
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class BoardDragTest {

    @After
    fun tearDown() = resetProcessState()

    /**
     * DragEvent.obtain is not part of the public SDK, so the 12-parameter overload is found by
     * reflection. x is fixed at 10, y is the tested value, and the last argument, result, is true.
     */
    private fun drag(action: Int, y: Float) = DragEvent::class.java.methods.first { it.name == "obtain" && it.parameterTypes.size == 12 }
            .invoke(null, action, 10f, y, 0f, 0f, 0, null, null, null, null, null, true) as DragEvent

    private fun todayBoard(activity: ActivityFullTimetableRender) = activity.supportFragmentManager.fragments
            .filterIsInstance<DayFragment>().first { it.dayOfWeek == RenderData.today }.viewMvc as DayFullViewMvc

    @Test
    fun droppingAnElementLowerSavesItsNewStartAndTheBoardShowsItThere() {
        RenderData.seed()
        val activity = RenderData.launch().get() as ActivityFullTimetableRender
        val board = todayBoard(activity)
        val maths = board.elementViews.first { it.cycle!!.label == "Maths" }
        val dragged = maths.cycle
        maths.rootView.findViewById<View>(R.id.container_for_background).performLongClick()
        // View keeps its drag listener in the private mListenerInfo holder with no getter, so both
        // fields are read by reflection.
        val listener = View::class.java.getDeclaredField("mListenerInfo").apply { isAccessible = true }.get(board.scrollView).let { info ->
            info.javaClass.getDeclaredField("mOnDragListener").apply { isAccessible = true }.get(info) as View.OnDragListener
        }
        // the element's top dropped on the board's 12:00 hour line, with that line mid-screen
        val row = board.hourBlock.rootView.findViewWithTag<View>(12)
        val hourLabel = row.findViewById<View>(R.id.text_view_hour)
        val line = row.top + hourLabel.top + hourLabel.height / 2
        board.scrollView.scrollY = line - board.scrollView.height / 2
        // Since scrollY was set to line minus half the view's height, y works out to half that
        // height plus the grid's top padding plus maths.touchY. For an 800-pixel view that is 400
        // + paddingTop + touchY.
        val y = (line - board.scrollView.scrollY + board.hourGrid.paddingTop).toFloat() + maths.touchY
        listener.onDrag(board.scrollView, drag(DragEvent.ACTION_DRAG_LOCATION, y))
        val noon = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 12); set(Calendar.MINUTE, 0) }
        assertEquals(DateFormatter.dateFormatSameDay!!.format(noon.time), board.draggedTimeLabel!!.text.toString())
        // DROP then DRAG_ENDED reach the listener at the same y, the order a real drop delivers
        // them in.
        listOf(DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED).forEach { listener.onDrag(board.scrollView, drag(it, y)) }
        RenderData.idle()

        val saved = inBackground { TimetableDatabase.getInstance(activity).activityRoomDao().getById(RenderData.maths.id) }
        assertEquals(listOf(12, 0, 90), listOf(saved.startHour, saved.startMinute, saved.duration))
        val shown = todayBoard(activity).elementViews.first { it.cycle!!.label == "Maths" }
        // 720 is 12 × 60, noon counted in minutes from midnight.
        assertEquals(720, shown.getStartMinute())
        assertNotSame("reloaded from the database", dragged, shown.cycle)
    }
}
