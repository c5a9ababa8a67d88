/*
 * Shows local merchant highlights and stores in a pull-to-refresh RecyclerView, fetched through
 * GarteFenAPI.getLocalMerchants with a callback built around this fragment. A load can start in
 * four ways: isCurrentView when the list is empty, checkUpdates on resume once three hours have
 * passed since the last sync, the pull gesture, and an "update_rewards" local broadcast. Results
 * come back to onLocalMerchantsListView, which fills the adapter, inserts a "Your rewards" row,
 * hides the spinners and broadcasts "update_rewards_count". The callback and the receiver are
 * created in onCreate, before any view exists, and the receiver is released in onDestroy.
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
import android.widget.TextView
import android.widget.Toast

import com.cjj.MaterialRefreshLayout
import com.cjj.MaterialRefreshListener
import com.gartefen.R
import com.gartefen.adapters.PinnedSectionDecoration
import com.gartefen.adapters.RSAdapter
import com.gartefen.api.GarteFenAPI
import com.gartefen.api.model.RSHighlightStackedView
import com.gartefen.api.model.RSLinkInList
import com.gartefen.api.model.RSReward
import com.gartefen.api.model.RSRewardCode
import com.gartefen.api.model.RSUserRewardsView
import com.gartefen.api.response.RSResponseReward
import com.gartefen.api.response.RSResponseRewardI
import com.gartefen.util.RSSyncManagementUtil
import com.gartefen.view.RSApplication

class RSRewardsFragment : RSDefaultFragment(), RSResponseRewardI {

    private var mListView: RecyclerView? = null

    private var adapter: RSAdapter? = null

    private var initialLoad: ProgressBar? = null

    private var callback: RSResponseReward? = null

    private var refreshLayout: MaterialRefreshLayout? = null

    private var noMerchantOffers: TextView? = null

    private var rewardFragmentView: View? = null

    override fun scrollToTop() {

        // Starts an animated scroll, then jumps the layout manager straight to item 0 with zero
        // offset, so the list always ends with its first row flush at the top.
        mListView!!.smoothScrollToPosition(0)

        (mListView!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every load path shares this callback, which is constructed with this fragment as its
        // RSResponseRewardI listener.
        callback = RSResponseReward(this)
        // The receiver is registered on the application instance from onCreate until the
        // unregister call in onDestroy.
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver,
                IntentFilter("update_rewards"))
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Inflate Layout
        val view = inflater.inflate(R.layout.rs_fragment_rewards,
                container, false)
        rewardFragmentView = view

        initialLoad = view.findViewById(R.id.inital_load_hot_deals);
        noMerchantOffers = view.findViewById(R.id.noMerchantOffers);

        // Tinting errors are swallowed, and the bar keeps its default colour.
        try {
            initialLoad!!.indeterminateDrawable.setColorFilter(RSApplication.getPrimaryColorStd(),
                    android.graphics.PorterDuff.Mode.SRC_ATOP)
        } catch (ex: Exception) {
        }

        // The bar starts hidden and is shown only when isCurrentView or checkUpdates starts a
        // load.
        initialLoad!!.visibility = View.GONE;

        // Initialize the material refresh view

        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout!!.setWaveColor(RSApplication.getPrimaryColorStd())
        refreshLayout!!.setIsOverLay(false)
        refreshLayout!!.setWaveShow(true)
        refreshLayout!!.setShowProgressBg(false)

        // A pull reloads through the same callback, and both the success and error callbacks call
        // finishRefresh to end the wave animation.
        refreshLayout!!.setMaterialRefreshListener(object : MaterialRefreshListener() {
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                // Reload the local merchants
                GarteFenAPI.getInstance().getLocalMerchants(callback)
            }
        })

        adapter = RSAdapter(activity)
        // The parent activity is given as this class's qualified name constant.
        adapter!!.setParentActivity(PARENT_ACTIVITY)

        adapter!!.setUsesSections(false)
        adapter!!.setIsLinkReward(true)

        // Obtain the RecyclerView and set it up
        mListView = view.findViewById(R.id.hotDealsListView)
        mListView!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mListView!!.addItemDecoration(PinnedSectionDecoration())
        mListView!!.itemAnimator = DefaultItemAnimator()
        mListView!!.setAdapter(adapter)
        // The list does not take part in nested scrolling with its parent.
        mListView!!.isNestedScrollingEnabled = false;
        mListView!!.setHasFixedSize(false)


        return view
    }

    /**
     * A null adapter means onCreateView hasn't run yet, so nothing happens. An empty adapter
     * triggers the first load and records the sync time. Otherwise the three-hour rule in
     * checkUpdates decides.
     */
    override fun isCurrentView() {
        if (adapter == null) { return; }
        if (adapter!!.itemCount == 0) {
            GarteFenAPI.getInstance().getLocalMerchants(callback)
            RSSyncManagementUtil.saveViewSync(VIEW_ID)
            // Show progress Bar
            initialLoad!!.visibility = View.VISIBLE
            setHasBeenLoaded(true)
        } else {
            checkUpdates()
        }
    }

    private fun checkUpdates() {

        // Hours since VIEW_ID last synced, as an Int. For example, 2 returns early, while 3 or
        // more reloads.
        val time = RSSyncManagementUtil.getTimeSinceSync(VIEW_ID).hours.toInt()

        // Prevent loading for each screen ..
        if (time < 3) {
            return
        }

        // refreshLayout is set only in onCreateView, so no reload is started before the views
        // exist.
        if (refreshLayout != null) {

            initialLoad!!.visibility = View.VISIBLE

            GarteFenAPI.getInstance().getLocalMerchants(callback)

            // The sync time is saved when the request is sent, so the three-hour window restarts
            // even if this load later fails.
            RSSyncManagementUtil.saveViewSync(VIEW_ID)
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

    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // The action is matched case-insensitively, and any exception thrown while starting
            // the request is swallowed.
            if (action!!.equals("update_rewards", ignoreCase = true)) {
                try {
                    GarteFenAPI.getInstance().getLocalMerchants(callback)
                } catch (exc: Exception) {
                }

            }
        }
    }

    companion object {
        const val PARENT_ACTIVITY = "com.gartefen.fragments.RSRewardsFragment"
        const val VIEW_ID = "your_rewards"
    }

    /**
     * API Callback Methods
     */

    override fun onLocalMerchantsListView(stores: RSHighlightStackedView) {
        // The adapter is filled from the response first, and the optional rewards row is inserted
        // into that content afterwards.
        adapter!!.processHighlightView(stores)

        // Use the primary colour as background when there are highlights
        if (stores.highlights.size > 0) {
            rewardFragmentView?.setBackgroundColor(RSApplication.getPrimaryColorStd())
        } else {
            rewardFragmentView?.setBackgroundColor(Color.WHITE)
        }

        // For example, with rewardsCount 4 and two highlights, a "Your rewards" row with badge 4
        // goes in at index 1, after the first item. With no highlights it goes in at index 0.
        if (RSApplication.getInstance().rewardsCount > 0 ) {
            val reward  = RSLinkInList()
            reward.linkTitle = "Your rewards"
            reward.badgeCount = RSApplication.getInstance().rewardsCount

            if (stores.highlights.size > 0) {
                adapter!!.addDataItemAtIndex(reward, 1)
            } else {
                adapter!!.addDataItemAtIndex(reward, 0)
            }
        }

        // Hide Progress Bar
        refreshLayout!!.finishRefresh()

        initialLoad!!.visibility = View.GONE

        /*  Display text that shows that there were no featured stores  */
        if (stores.stores.isEmpty()) {
            // This message depends only on the stores list, so it can show even when there are
            // highlights.
            noMerchantOffers!!.visibility = View.VISIBLE
        } else {
            noMerchantOffers!!.visibility = View.GONE
        }

        // Sent after every successful load so that listeners can refresh the rewards count.
        LocalBroadcastManager.getInstance(RSApplication.getInstance())
                .sendBroadcast(Intent("update_rewards_count"))

    }

    /**
     * On error the list keeps its previous contents, and only the spinners are stopped.
     */
    override fun onAPIErrorCallback(error: String) {
        Toast.makeText(RSApplication.getInstance(), error,
                Toast.LENGTH_SHORT).show()

        // Hide Progress Bar
        initialLoad!!.visibility = View.GONE

        refreshLayout!!.finishRefresh()
    }

    /**
     * This fragment only handles local merchant results and errors, so these reward callbacks do
     * nothing here.
     */
    override fun onRewardCode(rewardCode: RSRewardCode) {

    }

    override fun onUserRewards(rewards: RSUserRewardsView) {

    }

    override fun onRewardCount(rewardCount: Int) {
    }

    override fun onReward(reward: RSReward) {

    }
}
