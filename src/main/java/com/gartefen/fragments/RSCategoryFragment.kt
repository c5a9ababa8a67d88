/*
 * Shows categories fetched from the API in a vertical list, with pull-to-refresh and a spinner for
 * the first load. onCreate builds the response callback around the fragment, and onCreateView
 * wires up the views. The API then calls back into onCategoriesCallback or onAPIErrorCallback,
 * which feed the adapter and hide both loading indicators. Fetches start from three places:
 * pull-to-refresh, isCurrentView when the adapter is empty, and checkUpdates (from isCurrentView
 * or onResume) once the last recorded sync is three or more hours old.
 */
package com.gartefen.fragments

import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import com.cjj.MaterialRefreshLayout
import com.cjj.MaterialRefreshListener
import com.gartefen.R
import com.gartefen.adapters.RSAdapter
import com.gartefen.api.GarteFenAPI
import com.gartefen.api.model.RSCategory
import com.gartefen.api.model.RSStore
import com.gartefen.api.response.RSResponseCategory
import com.gartefen.api.response.RSResponseCategoryI
import com.gartefen.util.RSSyncManagementUtil
import com.gartefen.view.RSApplication

/**
 * Shows the list of categories loaded from the API.
 */
class RSCategoryFragment : RSDefaultFragment(), RSResponseCategoryI {

        private var mListView : RecyclerView? = null
        private var initialLoad : ProgressBar? = null
        private var refreshLayout : MaterialRefreshLayout? = null

        /**
         * Null until onCreateView runs, and isCurrentView checks it to tell whether the view
         * exists yet.
         */
        private var adapter: RSAdapter? = null
        private var callback : RSResponseCategory? = null

        companion object {
            const val VIEW_ID : String = "category_view"
            const val PARENT_ACTIVITY : String = "com.groupinterest.buytrybe.view.MainActivity"
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            // Created here rather than in onCreateView so that it already exists before the
            // refresh listener or isCurrentView passes it to getCategories.
            callback = RSResponseCategory(this)
        }

        override fun scrollToTop(){
            // Starts a smooth scroll, then jumps straight to the first item at offset 0, so the
            // first row sits flush with the top.
            mListView!!.smoothScrollToPosition(0)
            (mListView!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

            val view: View = inflater.inflate(R.layout.rs_fragment_categories, container, false)
            initialLoad = view.findViewById(R.id.inital_load_categories)
            try {
                initialLoad!!.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP);
            } catch (e: Exception) { }
            // Hidden by default, and only a first load or a stale-sync reload makes it visible.
            initialLoad!!.visibility = View.GONE

            refreshLayout = view.findViewById(R.id.swipeRefreshLayout)
            refreshLayout!!.setWaveColor(RSApplication.getPrimaryColorStd())
            refreshLayout!!.setIsOverLay(false)
            refreshLayout!!.setWaveShow(true)
            refreshLayout!!.setShowProgressBg(false)

            refreshLayout!!.setMaterialRefreshListener( object : MaterialRefreshListener() {
                override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                    // Pull-to-refresh fetches without recording a sync time, so it does not push
                    // back the three-hour check.
                    GarteFenAPI.getInstance().getCategories(callback)
                }
            })

            adapter = RSAdapter(this.activity)
            adapter!!.setParentActivity(PARENT_ACTIVITY)

            mListView = view.findViewById(R.id.categoryListView)

            mListView!!.layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
            mListView!!.itemAnimator = DefaultItemAnimator()
            mListView!!.adapter = adapter
            mListView!!.isNestedScrollingEnabled = false
            mListView!!.setHasFixedSize(false)

            Log.i("Categories", "Create")
            return view
        }

        override fun isCurrentView() {
            if (adapter != null)
            {
                // An empty list means nothing has loaded yet, so it fetches at once whatever the
                // sync time. Otherwise the fetch waits on the three-hour rule.
                if (adapter!!.getItemCount() == 0)
                {
                    GarteFenAPI.getInstance().getCategories(callback)
                    // The sync time is recorded when the request is sent, not when the reply
                    // arrives, here and in checkUpdates.
                    RSSyncManagementUtil.saveViewSync(VIEW_ID)
                    initialLoad!!.visibility = View.VISIBLE
                }
                else
                {
                    checkUpdates()
                }
            }
        }

        override fun onResume() {
            super.onResume()

            Log.i("Categories", "Resume")
            checkUpdates()
        }

        private fun checkUpdates() {
            // check for last sync date to see if we should run again
            var timeSinceSync = RSSyncManagementUtil.getTimeSinceSync(VIEW_ID)
            // Example: a sync saved 2 hours ago does nothing, while one saved 3 or more hours ago
            // refetches. The refreshLayout check skips the fetch before onCreateView has run, and
            // because initialLoad is assigned earlier in onCreateView, a set refreshLayout also
            // means initialLoad is set.
            if (timeSinceSync.hours >= 3 && this.refreshLayout != null)
            {
                initialLoad!!.visibility = View.VISIBLE
                GarteFenAPI.getInstance().getCategories(callback)
                RSSyncManagementUtil.saveViewSync(VIEW_ID)
            }
        }

        override fun onCategoriesCallback(categories: ArrayList<RSCategory>) {
            // Called on success. finishRefresh ends a pull-to-refresh spinner if one is running,
            // and hiding initialLoad covers the first-load spinner.
            adapter!!.addData(categories)
            refreshLayout!!.finishRefresh()
            initialLoad!!.visibility = View.GONE
        }

        override fun onCategoryStoresCallback(stores: ArrayList<RSStore>) {
            // do nothing
        }

        override fun onAPIErrorCallback(error: String) {
            // Uses the application context, so the toast does not depend on the fragment still
            // being attached.
            Toast.makeText(RSApplication.getInstance(), error, Toast.LENGTH_SHORT).show()
            initialLoad!!.visibility = View.GONE
            refreshLayout!!.finishRefresh()
        }
    }
