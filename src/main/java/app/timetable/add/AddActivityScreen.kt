/*
 * Builds the add-activity screen: it inflates the layout, adds a toolbar whose up button reports
 * onAdded, and sets up a two-tab pager. The floating button does nothing itself and forwards to
 * whichever fragment the pager adapter reports as current, if that fragment is an
 * EditActivityHost. The fab listener refers to pagerAdapter, which is assigned later in init, so
 * the lookup only happens at click time.
 */
package app.timetable.add

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import app.timetable.view.EditActivityHost
import app.util.setDebouncedClickListener
import app.ui.base.ListenerBaseView
import app.view.factory.ViewHolderFactory
import com.melrotor.timetable.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import java.util.Calendar

class AddActivityScreen(
    layoutInflater: LayoutInflater,
    parent: ViewGroup?,
    viewMvcFactory: ViewHolderFactory,
    private var calendar: Calendar,
    private var startHour: Int
) : ListenerBaseView<AddActivityScreen.AddActivityListener>() {

    interface AddActivityListener {
        fun onAdded()
    }

    /**
     * This is lateinit because it is assigned near the end of init. The fab lambda reads it only
     * on click, after init has finished.
     */
    lateinit var pagerAdapter: ActivityPagerAdapter

    init {
        rootView = layoutInflater.inflate(R.layout.layout_add_new_activity_of_any_kind, parent, false)
        rootView.findViewById<Toolbar>(R.id.toolbar).apply {
            val toolbarViewMvc = viewMvcFactory.createToolbarHolder(this)
            toolbarViewMvc.setTitle(getString(R.string.add_new_activity))
            toolbarViewMvc.setNavigateUpListener(AddActivityToolbarListener(this@AddActivityScreen))
            addView(toolbarViewMvc.rootView)
        }
        rootView.findViewById<FloatingActionButton>(R.id.fab).setDebouncedClickListener {
            // currentFragment is null until the pager picks a page, and a null or
            // non-EditActivityHost fragment makes the click do nothing.
            pagerAdapter.currentFragment.apply {
                if (this is EditActivityHost) onFabClicked()
            }
        }

        // This context is cast to FragmentActivity to reach supportFragmentManager; any other
        // context type throws ClassCastException here.
        val inflater = layoutInflater.context
        pagerAdapter =  ActivityPagerAdapter(
            (inflater as FragmentActivity).supportFragmentManager,
            context.getString(R.string.simple),
            context.getString(R.string.cycle),
            calendar,
            startHour)
        rootView.findViewById<ViewPager>(R.id.pager).adapter = pagerAdapter
        // setupWithViewPager builds one tab per page from the adapter's getPageTitle values.
        rootView.findViewById<TabLayout>(R.id.tab).setupWithViewPager(rootView.findViewById<ViewPager>(R.id.pager))
    }

}
