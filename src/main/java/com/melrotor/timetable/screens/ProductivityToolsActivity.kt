/*
 * Shows productivity tools in tabbed pages once a ViewModel fetch delivers data. The ViewModel is
 * obtained for this activity, the fetch runs in the ViewModel's own scope, and the activity
 * observes its productivityTools LiveData. On each emission it attaches a new pager adapter, links
 * the tabs and hides the progress bar.
 */
package com.melrotor.timetable.screens

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.melrotor.timetable.R
import com.melrotor.timetable.api.ProductivityToolsResponse
import app.adapter.ProductivityToolsPagerAdapter
import app.productivity.fetchProductivityTools
import app.productivity.ProductivityToolsViewModel
import app.timetable.alarm.BaseActivity
import kotlinx.android.synthetic.main.activity_activity_productivity_tools.*
import kotlinx.coroutines.launch

class ProductivityToolsActivity : BaseActivity() {
    private lateinit var productivityToolsViewModel: ProductivityToolsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activity_productivity_tools)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Because the ViewModel outlives configuration changes, its productivityTools data
        // survives a rotation, although onCreate starts a new fetch each time.
        productivityToolsViewModel = ViewModelProviders.of(this).get(ProductivityToolsViewModel::class.java)

        productivityToolsViewModel.scope.launch { productivityToolsViewModel.fetchProductivityTools() }

        // LiveData delivers its latest value to a newly active observer, so data fetched before
        // this line still reaches the pager. Each emission replaces the adapter, and the response
        // value itself is not passed to it.
        productivityToolsViewModel.productivityTools.observe(this, Observer<ProductivityToolsResponse> {
            pager.adapter = ProductivityToolsPagerAdapter(
                fm = supportFragmentManager,
                context = this@ProductivityToolsActivity
            )
            tab.setupWithViewPager(pager)

            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        })
    }


    /**
     * The toolbar's up arrow closes this screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
