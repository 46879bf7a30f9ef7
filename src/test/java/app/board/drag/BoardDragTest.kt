package app.board.drag

import android.view.DragEvent
import android.view.View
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

@RunWith(RobolectricTestRunner::class)
class BoardDragTest {

    @After
    fun tearDown() = resetProcessState()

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
        val listener = View::class.java.getDeclaredField("mListenerInfo").apply { isAccessible = true }.get(board.scrollView).let { info ->
            info.javaClass.getDeclaredField("mOnDragListener").apply { isAccessible = true }.get(info) as View.OnDragListener
        }
        // 10:02 on the board, which the 5-minute steps round down to 10:00
        val y = 602f / 1440 * board.scrollView.getChildAt(0).measuredHeight - board.scrollView.scrollY + board.hourGrid.paddingTop + maths.touchY
        listOf(DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED).forEach { listener.onDrag(board.scrollView, drag(it, y)) }
        RenderData.idle()

        val saved = inBackground { TimetableDatabase.getInstance(activity).activityRoomDao().getById(RenderData.maths.id) }
        assertEquals(listOf(10, 0, 90), listOf(saved.startHour, saved.startMinute, saved.duration))
        val shown = todayBoard(activity).elementViews.first { it.cycle!!.label == "Maths" }
        assertEquals(600, shown.getStartMinute())
        assertNotSame("reloaded from the database", dragged, shown.cycle)
    }
}
