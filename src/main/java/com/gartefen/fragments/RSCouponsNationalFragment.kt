/*
 * Shows a pull-to-refresh list of coupons fetched through GarteFenAPI and keeps each coupon's
 * favorite state in step with local broadcasts. onCreate builds the response callback and
 * registers the receiver, and onDestroy removes it. onCreateView builds the views and starts the
 * first load once per fragment. isCurrentView and onResume reload when the list is empty or the
 * recorded sync is at least three hours old. Results come back through onCouponsCallback or
 * onAPIErrorCallback, which both hide the spinner and end the refresh animation.
 */
package com.gartefen.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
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
import com.gartefen.api.model.RSCoupon
import com.gartefen.api.model.RSHighlightStackedView
import com.gartefen.api.model.RSLinkInList
import com.gartefen.api.model.RSStackedView
import com.gartefen.api.response.RSResponseCoupon
import com.gartefen.api.response.RSResponseCouponI
import com.gartefen.util.RSSyncManagementUtil
import com.gartefen.view.RSApplication

class RSCouponsNationalFragment: RSDefaultFragment(), RSResponseCouponI {

    private var couponNationalView: View? = null

    private var callback: RSResponseCoupon? = null
    private var adapter: RSAdapter? = null

    private var mListView: RecyclerView? = null
    private var refreshLayout: MaterialRefreshLayout? = null
    private var initialLoad: ProgressBar? = null

    /**
     * Reads mListView with !!, so it must only run after onCreateView has set it. The animated
     * scroll is followed by an immediate jump to offset 0.
     */
    override fun scrollToTop() {
        mListView!!.smoothScrollToPosition(0)
        (mListView!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        callback = RSResponseCoupon(this)

        // Registered for the fragment's whole life, not just the view's, so a broadcast can arrive
        // while no view exists; the receiver checks the adapter for null.
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver, IntentFilter("update_favorite_coupon"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.rs_fragment_coupons_national, container, false)
        couponNationalView = view

        initialLoad  = view!!.findViewById<View>(R.id.inital_load_hot_deals) as ProgressBar
        try {
            initialLoad!!.indeterminateDrawable.setColorFilter(RSApplication.getPrimaryColorStd(), android.graphics.PorterDuff.Mode.SRC_ATOP);
        } catch (e: Exception) {}
        // Stays hidden until loadData shows it, so a pull-to-refresh never shows this spinner.
        initialLoad!!.visibility = View.GONE

        refreshLayout = view.findViewById<View>(R.id.swipeRefreshLayout) as MaterialRefreshLayout
        refreshLayout!!.setWaveColor(RSApplication.getPrimaryColorStd());
        refreshLayout!!.setIsOverLay(false)
        refreshLayout!!.setWaveShow(true)
        refreshLayout!!.setShowProgressBg(false)

        refreshLayout!!.setMaterialRefreshListener(object : MaterialRefreshListener() {
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                // Fetches through the same callback as loadData, but does not record a sync time.
                GarteFenAPI.getInstance().getCoupons(callback)
            }
        })

        adapter = RSAdapter(activity)
        adapter!!.setParentActivity(PARENT_ACTIVITY)
        adapter!!.notifyFavoriteCoupon = false

        mListView = view.findViewById<View>(R.id.hotDealsListView) as RecyclerView
        mListView!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mListView!!.itemAnimator = DefaultItemAnimator()
        mListView!!.adapter = adapter
        mListView!!.isNestedScrollingEnabled = false
        mListView!!.setHasFixedSize(false)

        // The flag lives on the fragment, not the view, so a recreated view skips this fetch and
        // starts with a new adapter. isCurrentView then loads it because its count is 0.
        if (!hasBeenLoaded()) {
            loadData()
            setHasBeenLoaded(true)
        }

        return view
    }

    /**
     * Loads at once when the list is empty, and otherwise reloads only when the data is stale.
     */
    override fun isCurrentView() {
        if (adapter != null) {
           if (adapter!!.getItemCount() == 0) {
                loadData()
                setHasBeenLoaded(true)
            }
           else {
               checkUpdates()
           }
        }
    }

    /**
     * The sync time is saved when the request is sent, not when it succeeds, so a failed request
     * still restarts the three-hour window.
     */
    private fun loadData() {
        GarteFenAPI.getInstance().getCoupons(callback)
        RSSyncManagementUtil.saveViewSync(VIEW_ID)
        initialLoad!!.visibility = View.VISIBLE
    }

    private fun checkUpdates() {
        val diff = RSSyncManagementUtil.getTimeSinceSync(VIEW_ID)
        // For example, an hours value of 2 skips the reload, while 3 or more reloads. The
        // refreshLayout check keeps loadData from touching views before onCreateView has set them.
        if (diff.hours >= 3 && refreshLayout != null) {
            loadData()
        }
    }

    override fun onResume() {
        super.onResume()

        // Reload the coupons if the last sync is at least three hours old
        checkUpdates()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    private val mMessageReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Extract data included in the Intent
            val action = intent.action

            if (action!!.equals("update_favorite_coupon", ignoreCase = true)) {
                if (adapter != null) {
                    // A missing extra gives a null couponId and a false isFavorite.
                    val couponId = intent.getStringExtra("couponId")
                    val isFavorite = intent.getBooleanExtra("isFavorite", false)

                    adapter!!.updateFavoriteCoupon(couponId, isFavorite)
                }
            }
        }
    }

    /**
     * Casts to RSHighlightStackedView, so any other RSStackedView throws here. The suggestion link
     * is appended after the coupons are processed, so it ends up below them.
     */
    override fun onCouponsCallback(couponsReturn: RSStackedView) {
        adapter!!.processHighlightView(couponsReturn as RSHighlightStackedView)

        // The background uses the primary colour when there are highlights and white otherwise.
        // Without a view, neither colour is set.
        if (couponsReturn.highlights.size > 0 && couponNationalView != null) {
            couponNationalView!!.setBackgroundColor(RSApplication.getPrimaryColorStd())
        }
        else if (couponsReturn.highlights.size <= 0 && couponNationalView != null) {
            couponNationalView!!.setBackgroundColor(Color.WHITE)
        }

        val suggest = RSLinkInList()
        suggest.linkTitle = "Suggest a merchant"
        adapter!!.addDataItem(suggest)

        refreshLayout!!.finishRefresh()
        initialLoad!!.visibility = View.GONE
    }

    override fun onAPIErrorCallback(error: String) {
        // Uses the application context, so the toast can be shown even when the fragment has no
        // context.
        Toast.makeText(RSApplication.getInstance(), error, Toast.LENGTH_SHORT).show()
        initialLoad!!.visibility = View.GONE
        refreshLayout!!.finishRefresh()
    }

    /**
     * The remaining interface callbacks are not used by this list.
     */
    override fun onShareURLCallback(shareURL: String) {}

    override fun onAddCouponCallback(success: Boolean?) {}

    override fun onCouponDetailCallback(coupon: RSCoupon){}

    override fun onCouponForStoreCallback(content: RSStackedView) {}

    companion object {
        /**
         * Key under which saveViewSync stores, and getTimeSinceSync reads, this list's sync time.
         */
        const val VIEW_ID: String = "coupons_national"
        const val PARENT_ACTIVITY: String = "com.gartefen.fragments.RSCouponsFragment"
    }
}
