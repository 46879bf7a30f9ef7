/*
 * Provides the page titles and page count for an info screen's pager, and leaves each page's
 * fragment to a subclass. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's
 * fragment reaches the resumed state.
 */
package app.adapter

import android.content.Context
import com.melrotor.timetable.R
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Four fixed pages; titles, count and the subclass's getItem must agree on the order.
 */
abstract class InfoPagerAdapter(fm: FragmentManager, val context: Context) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Titles come from string resources in the current locale; a position outside 0–3 gets an
     * empty title.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> context.getString(R.string.about)
            1 -> context.getString(R.string.terms_of_use)
            2 -> context.getString(R.string.privacy_policy)
            3 -> context.getString(R.string.third_party_software)
            else -> ""
        }
    }

    override fun getCount(): Int = 4
}
