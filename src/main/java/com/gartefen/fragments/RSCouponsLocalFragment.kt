/*
 * Shows local coupons from GarteFenAPI in a RecyclerView, with pull-to-refresh and a progress bar
 * while loading. Requests go out with the RSResponseCoupon built in onCreate, and results come
 * back through the RSResponseCouponI methods below. Those methods fill the RSAdapter, put a
 * "Suggest a merchant" link first and hide the loading indicators. A load starts on first view
 * creation, when the view becomes current with an empty list, or when three or more hours have
 * passed since the sync time saved under VIEW_ID. A local broadcast receiver updates favorite
 * flags in the adapter.
 */
package com.gartefen.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.cjj.MaterialRefreshLayout
import com.cjj.MaterialRefreshListener
import com.gartefen.R
import com.gartefen.adapters.RSAdapter
import com.gartefen.api.GarteFenAPI
import com.gartefen.api.model.RSCoupon
import com.gartefen.api.model.RSLinkInList
import com.gartefen.api.model.RSStackedView
import com.gartefen.api.response.RSResponseCoupon
import com.gartefen.api.response.RSResponseCouponI
import com.gartefen.util.RSSyncManagementUtil
import com.gartefen.view.RSApplication

class  RSCouponsLocalFragment : RSDefaultFragment(), RSResponseCouponI {
    private var mListView: RecyclerView? = null
    private var adapter: RSAdapter? = null
    private var initialLoad: ProgressBar? = null
    private var noMerchantOffers: TextView? = null
    /**
     * Built in onCreate, which runs before onCreateView and onResume can call loadData, so those
     * loads get a non-null callback.
     */
    private var callback: RSResponseCoupon? = null
    private var refreshLayout: MaterialRefreshLayout? = null


    override fun scrollToTop() {
        // The smooth scroll starts an animation, and the offset call then jumps straight to the
        // top.
        mListView!!.smoothScrollToPosition(0)
        (mListView!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.callback = RSResponseCoupon(this)

        // Registered in onCreate and removed in onDestroy, so it stays active across view
        // recreation. mMessageReceiver is a property set during construction, so it exists by the
        // time onCreate runs.
        LocalBroadcastManager.getInstance(RSApplication.getInstance())
                .registerReceiver(mMessageReceiver, IntentFilter("update_favorite_coupon"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.rs_fragment_coupons_local, container, false)
        this.initialLoad = rootView.findViewById<View>(R.id.inital_load_hot_deals) as ProgressBar
        this.noMerchantOffers = rootView.findViewById<View>(R.id.noMerchantOffers) as TextView
        try {
            // Any exception from tinting is ignored, so view creation goes on with the default
            // color.
            this.initialLoad!!.indeterminateDrawable.setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP)
        } catch (exc: Exception) {
        }

        this.initialLoad!!.visibility = View.GONE
        this.refreshLayout = rootView.findViewById<View>(R.id.swipeRefreshLayout) as MaterialRefreshLayout

        this.refreshLayout!!.setWaveColor(RSApplication.getPrimaryColorStd())
        this.refreshLayout!!.setIsOverLay(false)
        this.refreshLayout!!.setWaveShow(true)
        this.refreshLayout!!.setShowProgressBg(false)

        // Pull-to-refresh calls the API directly. Unlike loadData, it neither saves a sync time
        // nor shows the progress bar. finishRefresh runs in the result and error callbacks.
        this.refreshLayout!!.setMaterialRefreshListener(object : MaterialRefreshListener() {
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                val api = GarteFenAPI.getInstance()
                api.getLocalCoupons(callback)
            }
        })


        adapter = RSAdapter(activity)
        adapter!!.setParentActivity(PARENT_ACTIVITY)
        adapter!!.setUsesSections(false)

        mListView = rootView.findViewById<View>(R.id.hotDealsListView) as RecyclerView
        mListView!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mListView!!.itemAnimator = DefaultItemAnimator()
        mListView!!.adapter = adapter
        mListView!!.isNestedScrollingEnabled = false
        mListView!!.setHasFixedSize(false)


        // The loaded flag stops a second load when the view is recreated. Later refreshes come
        // from isCurrentView and onResume.
        if (!hasBeenLoaded()) {
            loadData()
            setHasBeenLoaded(true)
        }

        return rootView
    }

    /**
     * Does nothing until onCreateView has created the adapter. An empty list loads at once, and a
     * filled one reloads only if the data is old.
     */
    override fun isCurrentView() {

        if (adapter != null) {
            if (adapter!!.itemCount == 0) {
                loadData()

                setHasBeenLoaded(true)
            } else {
                checkUpdates()
            }
        }
    }

    private fun loadData() {
        GarteFenAPI.getInstance().getLocalCoupons(callback)

        // The sync time is saved when the request is sent, not when it succeeds, so a failed load
        // still restarts the three-hour window.
        RSSyncManagementUtil.saveViewSync(VIEW_ID)
        initialLoad!!.visibility = View.VISIBLE
    }

    private fun checkUpdates() {
        val timeSinceSync = RSSyncManagementUtil.getTimeSinceSync(VIEW_ID)
        //check if 3 or more hours have passed
        if (timeSinceSync.hours >= 3) {
            // initialLoad is set before refreshLayout in onCreateView, so this check also keeps
            // loadData from using an unset progress bar.
            if (refreshLayout != null)
                loadData()
        }
    }



    override fun onResume() {
        super.onResume()
        checkUpdates()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    override fun onCouponsCallback(couponsReturn: RSStackedView) {

        adapter!!.processMobileView(couponsReturn)

        val suggestANewStore = RSLinkInList()
        suggestANewStore.linkTitle = "Suggest a merchant"

        // Index 0 puts the link above the coupons.
        adapter!!.addDataItemAtIndex(suggestANewStore, 0)


        this.refreshLayout!!.finishRefresh()
        this.initialLoad!!.visibility = View.GONE

        // Tests the returned coupons rather than the adapter count, because the inserted link
        // keeps the adapter from being empty.
        if (couponsReturn.coupons.isEmpty()) {
            noMerchantOffers!!.visibility = View.VISIBLE
        } else {
            noMerchantOffers!!.visibility = View.GONE
        }

    }

    override fun onAPIErrorCallback(error: String) {

        // Shows the error and stops both loading indicators, and leaves the list as it was.
        Toast.makeText(RSApplication.getInstance(), error, Toast.LENGTH_SHORT).show()
        this.initialLoad!!.visibility = View.GONE
        this.refreshLayout!!.finishRefresh()
    }

    /**
     * This screen ignores these callbacks.
     */
    override fun onCouponForStoreCallback(content: RSStackedView) {}

    override fun onCouponDetailCallback(coupon: RSCoupon) {}

    override fun onAddCouponCallback(success: Boolean?) {}

    override fun onShareURLCallback(shareURL: String) {

    }

    /***
     * Watch for update_favorite_coupon notifications and update list when required
     */

    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Get extra data included in the Intent
            val action = intent.action
            // Acts only once the adapter exists. A missing isFavorite extra counts as false.
            if (action!!.equals("update_favorite_coupon", ignoreCase = true) && adapter != null) {
                val couponId = intent.getStringExtra("couponId")
                val isFavorite = intent.getBooleanExtra("isFavorite", false)

                adapter!!.updateFavoriteCoupon(couponId, isFavorite)
            }
        }
    }

    companion object {
        /**
         * Key under which RSSyncManagementUtil saves and reads this list's sync time.
         */
        const val VIEW_ID = "coupons_local"

        /**
         * Passed to the adapter as its parent activity name.
         */
        const val PARENT_ACTIVITY = "com.gartefen.fragments.RSCouponsFragment"

    }


}
