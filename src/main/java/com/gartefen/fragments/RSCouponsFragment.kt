/*
 * Hosts the coupon pages in a ViewPager whose adapter uses the child fragment manager, with a tab
 * bar shown only when the current affiliate has both national and local coupons. With tabs, each
 * tab gets a custom TextView whose color marks the selected tab. Selecting a tab moves the pager
 * and tells that page it is current through isCurrentView. isCurrentView on this fragment forwards
 * the same signal to the page on screen.
 */
package com.gartefen.fragments

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.gartefen.R
import com.gartefen.adapters.RSCouponViewAdapter
import com.gartefen.adapters.TabLayoutOnPageChangeListener
import com.gartefen.view.RSApplication

class RSCouponsFragment : RSDefaultFragment() {

    private var viewPager: ViewPager? = null
    private var adapter: RSCouponViewAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.rs_fragment_coupons, container, false)

        viewPager = view!!.findViewById(R.id.coupon_viewpager)
        adapter = RSCouponViewAdapter(childFragmentManager, savedInstanceState)

        viewPager!!.adapter = this.adapter

        val tabLayout = view.findViewById(R.id.main_tabbar) as TabLayout

        // the tabs are only shown when the affiliate has both national and local coupons
        if (RSApplication.getInstance().currentAffiliate.bothNationalAndLocal()!!) {

            // show the tab bar
            tabLayout.setBackgroundColor(RSApplication.getPrimaryColorStd());
            tabLayout.setupWithViewPager(this.viewPager)
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL)
            tabLayout.setTabMode(TabLayout.MODE_FIXED)

            tabLayout.setOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    var view = tab.customView as TextView?
                    view!!.setTextColor(resources.getColor(R.color.white_50))
                }

                // Moves the pager to the chosen tab, then calls isCurrentView on that page's
                // fragment and brightens the tab text, while onTabUnselected dims it back to
                // white_50.
                override fun onTabSelected(tab: TabLayout.Tab) {
                    viewPager!!.currentItem = tab.position

                    var fragment: RSDefaultFragment = adapter!!.getItem(tab.position) as RSDefaultFragment
                    fragment.isCurrentView()

                    var view = tab.customView as TextView?
                    view!!.setTextColor(resources.getColor(R.color.white))
                }
            })

            // The range 0..tabCount - 1 covers every tab and is empty when there are none. Example
            // with two tabs: tab 0 starts white and tab 1 starts white_50, matching the first page
            // being selected on open.
            for (i in 0..tabLayout.tabCount - 1) {
                var tab: TabLayout.Tab? = tabLayout.getTabAt(i)
                val tabTextView = TextView(context)
                tabTextView.gravity = Gravity.CENTER_HORIZONTAL
                tabTextView.textSize = 16.0F
                tabTextView.text = tab!!.text
                tabTextView.setTextColor(resources.getColor(R.color.white))

                if (i == 1) {
                    tabTextView.setTextColor(resources.getColor(R.color.white_50))
                }
                tab.customView = tabTextView
            }
        }
        else {
            tabLayout.visibility = View.GONE
        }

        // Clearing drops every page listener on the pager, including the one setupWithViewPager
        // added, so the TabLayoutOnPageChangeListener built next is the only one left. It is added
        // even when the tab bar is hidden.
        viewPager!!.clearOnPageChangeListeners()
        viewPager!!.addOnPageChangeListener(TabLayoutOnPageChangeListener(tabLayout))

        return view
    }

    override fun isCurrentView() {
        // Forwards to the page shown, and only when tabs are shown. adapter is null until
        // onCreateView has run.
        if (RSApplication.getInstance().currentAffiliate.bothNationalAndLocal()!! && adapter != null)
        {
            var fragment = adapter!!.getItem(viewPager!!.currentItem) as RSDefaultFragment
            fragment.isCurrentView()
        }
    }
}
