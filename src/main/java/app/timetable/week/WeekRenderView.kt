/*
 * Builds the week screen: it inflates the layout, attaches a WeekPagerAdapter to the ViewPager and
 * links the tab strip to it. Any page scroll or selection is reported to PageChangeListeners with
 * the pager's current item. refreshOnResume computes an offset that centres the current time and
 * posts it to WeekViewModel.scrollY, which every WeekFragment observes. showProgress hides the
 * pager until WeekListUpdater shows it again.
 */
package app.timetable.week

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import app.timetable.main.MainViewMvc
import app.ui.base.ListenerBaseView
import com.melrotor.timetable.R
import com.google.android.material.tabs.TabLayout
import java.util.Calendar

class WeekRenderView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    fragmentManager: FragmentManager
): ListenerBaseView<WeekRenderView.PageChangeListener>(), MainViewMvc {

    val weekAdapter: WeekPagerAdapter

    init {
        val root = inflater.inflate(
            R.layout.layout_activity_timetable_render_week,
            null,
            false
        )
        setRootView(root)
        getRootView().findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
                // Fires on every scroll frame, so listeners can receive the same current item many
                // times.
                notifyPageChanged()
            }

            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {
                notifyPageChanged()
            }
        })
        this.weekAdapter = WeekPagerAdapter(fragmentManager)
        val rootView = getRootView()
        val pager = rootView.findViewById<ViewPager>(R.id.pager)
        pager.setAdapter(weekAdapter)
        // The tabs take their titles from the adapter's getPageTitle.
        rootView.findViewById<TabLayout>(R.id.tab)
            .setupWithViewPager(rootView.findViewById(R.id.pager))
    }

    fun notifyPageChanged() {
        for (listener in listeners) {
            listener.onPageSelected(
                getRootView().findViewById<ViewPager>(R.id.pager).currentItem)
        }
    }

    override val snackBarContainer: View
        get() = getRootView().findViewById(R.id.pager)

    fun showProgress() {
        getRootView().findViewById<ViewPager>(R.id.pager).visibility = View.GONE
        getRootView().findViewById<ProgressBar>(R.id.progress_circular).visibility = View.VISIBLE
    }

    override fun refreshOnResume(context: Context) {
        notifyPageChanged()
        val hourHeightPixel =
            context.resources.getDimensionPixelSize(R.dimen.hour_height).toFloat()
        val c = Calendar.getInstance()
        val currentHour = c[Calendar.HOUR_OF_DAY].toFloat()
        val currentMin = c[Calendar.MINUTE] / 60.toFloat()
        // For example, with an hour_height of 60 px at 14:30, y = (14 + 0.5) * 60 = 870; with a
        // 600 px pager, scrollToY = 870 - 300 = 570.
        val y = (currentHour + currentMin) * hourHeightPixel
        val viewPager = getRootView().findViewById<ViewPager>(R.id.pager)
        val scrollToY = (y - viewPager.measuredHeight / 2F).toInt()
        // The context must be a FragmentActivity, or the cast throws.
        val viewModelWeek = ViewModelProviders.of(context as FragmentActivity)
            .get(WeekViewModel::class.java)
        // postValue may be called from any thread; observers get the value later on the main
        // thread.
        viewModelWeek.scrollY.postValue(scrollToY)
    }

    interface PageChangeListener {
        fun onPageSelected(currentItem: Int)
    }

}
