/*
 * Builds one pager page per category of productivity tools held by the activity-scoped view model.
 * The count and titles are read live from the LiveData value, and each page is a CategoryFragment
 * that receives only its index.
 */
package app.adapter

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProviders
import app.productivity.ProductivityToolsViewModel
import app.tools.category.CategoryFragment

class ProductivityToolsPagerAdapter(fm: FragmentManager, private val context: Context) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * The context must be a FragmentActivity, or the cast throws; the view model is shared with
     * everything else scoped to that activity.
     */
    private val viewModel = ViewModelProviders.of(context as FragmentActivity).get(ProductivityToolsViewModel::class.java)
    /**
     * Shows zero pages while the LiveData holds no value; after the value changes, the pager
     * rereads the count only on notifyDataSetChanged.
     */
    override fun getCount(): Int = viewModel.productivityTools.value?.categories?.size ?: 0
    override fun getPageTitle(position: Int): CharSequence? = viewModel.productivityTools.value?.categories?.get(position)?.title
    /**
     * The fragment receives only its position, under the exact key "categorie_index", and looks up
     * its category from the shared view model.
     */
    override fun getItem(position: Int): Fragment = CategoryFragment().apply { arguments = Bundle().apply { putInt("categorie_index", position) } }
}
