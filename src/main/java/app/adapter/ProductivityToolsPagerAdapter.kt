package app.adapter

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.productivity.ProductivityToolsViewModel
import app.tools.category.CategoryFragment
import y.n.c.r
import y.n.c.w

class ProductivityToolsPagerAdapter(fm: r, private val context: Context) : w(fm, 1) {
    private val viewModel = y.n.a.h(context as y.n.c.e).a(ProductivityToolsViewModel::class.java)
    /**
     * Shows zero pages until a response with categories is present.
     */
    override fun getCount(): Int = viewModel.response.d()?.categories?.size ?: 0
    override fun getPageTitle(position: Int): CharSequence? = viewModel.response.d()?.categories?.get(position)?.title
    /**
     * Each page receives its position under the "categorie_index" key to pick its category.
     */
    override fun getItem(position: Int): Fragment = CategoryFragment().apply { W1(Bundle().apply { putInt("categorie_index", position) }) }
}
