/*
 * Shows a list of events fetched through GarteFenAPI and refetches them when the list is empty on
 * focus, when at least three hours have passed since the saved sync, on pull-to-refresh, or on an
 * "update_events" local broadcast. Results come back through an RSResponseEvent that wraps this
 * fragment. The fragment then shows either highlights without sections or events grouped under
 * headers by timing string. onCreateView must run first, because it creates the views, adapter and
 * callback that the other methods dereference with !!. The broadcast receiver registered there is
 * unregistered in onDestroyView.
 */
package com.gartefen.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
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
import com.gartefen.adapters.PinnedSectionDecoration
import com.gartefen.adapters.RSAdapter
import com.gartefen.api.GarteFenAPI
import com.gartefen.api.model.RSEvent
import com.gartefen.api.model.RSHighlightStackedView
import com.gartefen.api.response.RSResponseEvent
import com.gartefen.api.response.RSResponseEventI
import com.gartefen.util.RSSyncManagementUtil
import com.gartefen.view.RSApplication

/**
 * Acts as its own RSResponseEventI, so API results land in onEventsCallback or onAPIErrorCallback.
 */
class RSEventsFragment : RSDefaultFragment(), RSResponseEventI {
    /**
     * Our Layout vars
     */
    private var noStores: TextView? = null
    private var initialLoad: ProgressBar? = null
    private var refreshLayout: MaterialRefreshLayout? = null
    /**
     * The root view is kept so the events callback can switch its background between the primary
     * colour and white.
     */
    private var eventFragmentView: View? = null
    private var mListView: RecyclerView? = null

    /**
     * Our list adapter
     */
    private var adapter: RSAdapter? = null

    /**
     * Our Callback
     */
    private var callback: RSResponseEvent? = null

    /**
     * scrollToTop implementation()
     */
    override fun scrollToTop() {
        // The smooth scroll starts an animation toward the top, then the immediate offset scroll
        // places item 0 exactly at the top edge.
        mListView!!.smoothScrollToPosition(0)
        (mListView!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
    }

    /**
     * onCreateView implementation(), set up the refresh layout, list and receiver, return
     * this fragment's view.
     * @param inflater - layout inflater for getting our view from file
     * @param container - the ViewGroup that we attach to
     * @param savedInstanceState - instance state
     * @return the new fragment view
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        eventFragmentView = inflater.inflate(R.layout.rs_fragment_events, container, false)
        initialLoad = eventFragmentView!!.findViewById(R.id.inital_load_favorites)
        // If tinting the spinner throws, the exception is ignored and the spinner keeps its
        // default colour.
        try {
            initialLoad!!.indeterminateDrawable.setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP)
        } catch (e: Exception) {
        }
        initialLoad!!.visibility = View.GONE
        refreshLayout = eventFragmentView!!.findViewById<View>(R.id.swipeRefreshLayout) as MaterialRefreshLayout
        refreshLayout!!.setWaveColor(RSApplication.getPrimaryColorStd())
        refreshLayout!!.setIsOverLay(false)
        refreshLayout!!.setWaveShow(true)
        refreshLayout!!.setShowProgressBg(false)
        refreshLayout!!.setMaterialRefreshListener(object : MaterialRefreshListener() {
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                // The callback field is read when the refresh fires, not when the listener is
                // built, so assigning it further down still works.
                GarteFenAPI.getInstance().getEvents(callback)
            }
        })
        // This registration is paired with the unregister call in onDestroyView, so each created
        // view holds one registration.
        LocalBroadcastManager.getInstance(RSApplication.instance).registerReceiver(mMessageReceiver, IntentFilter("update_events"))
        adapter = RSAdapter(activity)
        adapter!!.setParentActivity(PARENT_ACTIVITY)
        mListView = eventFragmentView!!.findViewById(R.id.favoritesListView)
        mListView!!.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mListView!!.adapter = adapter
        callback = RSResponseEvent(this)
        noStores = eventFragmentView!!.findViewById(R.id.noStoresText)
        noStores!!.visibility = View.GONE
        return eventFragmentView
    }


    /**
     * Overriding isCurrentView which is called when the view is in focus
     */
    override fun isCurrentView() {
        // Before onCreateView has run, the adapter is null and focus does nothing.
        if (adapter != null) {
            // An empty adapter is treated as the first load: it fetches, stamps the sync time,
            // shows the spinner and marks the view as loaded.
            if (adapter!!.getItemCount() == 0) {
                GarteFenAPI.getInstance().getEvents(callback)
                // Saving the sync time here stops checkForUpdates from refetching for the next
                // three hours.
                RSSyncManagementUtil.saveViewSync(VIEW_ID)
                initialLoad!!.visibility = View.VISIBLE
                setHasBeenLoaded(true)
            } else {
                checkForUpdates()
            }
        }
    }

    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(RSApplication.instance).unregisterReceiver(mMessageReceiver)
        super.onDestroyView()
    }

    /**
     * Implement onResume
     */
    override fun onResume() {
        super.onResume()
        checkForUpdates()
    }
    /**
     * Make a sync check for updating view
     */
    private fun checkForUpdates() {
        val syncCheck = RSSyncManagementUtil.getTimeSinceSync(VIEW_ID)
        // Refreshes only when the time since the last sync has reached 3 hours and the layout
        // exists. For example, a sync 2 hours ago is skipped.
        if (syncCheck.hours >= 3 && refreshLayout != null) {
            refreshLayout!!.autoRefresh()
            GarteFenAPI.getInstance().getEvents(callback)
            // The sync time is restamped so a quick later resume does not fetch again.
            RSSyncManagementUtil.saveViewSync(VIEW_ID)
        }
    }

    /**
     * Implement callback for getting events
     * @param events - highlights or events grouped by their timing string
     */
    override fun onEventsCallback(events: RSHighlightStackedView) {
        // Clearing first makes every load replace the list instead of appending to it.
        adapter!!.clearClean()
        if (events.highlights.size > 0) {
            adapter!!.setUsesSections(false)
            eventFragmentView?.setBackgroundColor(RSApplication.getPrimaryColorStd())
            adapter!!.processHighlightView(events)
            mListView!!.removeItemDecoration(PinnedSectionDecoration())

        } else {
            adapter!!.setUsesSections(true)
            eventFragmentView?.setBackgroundColor(Color.WHITE)
            // The map works as a set of timing strings that already have a header. Timings A, A, B
            // produce header A, item, item, header B, item. A timing that appears again later,
            // after a different one, gets no second header.
            val sections = HashMap<String, String>()
            for (i in 0 until events.events.size) {
                val event = events.events[i]
                if (!sections.containsKey(event.eventTimingString)) {
                    adapter!!.addSection(event.eventTimingString)
                    sections[event.eventTimingString] = ""
                }
                adapter!!.addDataItem(event)
            }
            // Any equal decoration added by an earlier load goes first, so the list keeps one.
            mListView!!.removeItemDecoration(PinnedSectionDecoration())
            mListView!!.addItemDecoration(PinnedSectionDecoration())
            mListView!!.itemAnimator = DefaultItemAnimator()
            mListView!!.isNestedScrollingEnabled = false
            mListView!!.setHasFixedSize(false)
            adapter!!.refresh()
        }
        refreshLayout!!.finishRefresh()
        initialLoad!!.visibility = View.GONE

        // The empty-state text depends only on the events list, so it also shows in the highlights
        // branch when that list is empty.
        if (events.events.isEmpty()) {
            noStores!!.visibility = View.VISIBLE
        } else {
            noStores!!.visibility = View.GONE
        }
    }

    /**
     * Error callback for the events request
     * @param error - message shown to the user
     */
    override fun onAPIErrorCallback(error: String) {
        // On error, both loading indicators are stopped and the message is shown as a toast
        // instead of changing the list.
        refreshLayout!!.finishRefresh()
        initialLoad!!.visibility = View.GONE
        Toast.makeText(RSApplication.instance, error, Toast.LENGTH_LONG).show()
    }


    /**
     * callback for event detail call
     * @param event
     */
    override fun onEventDetailCallback(event: RSEvent) {

    }

    /**
     * Receiver that refreshes the events list on update broadcasts
     */
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The action is compared ignoring case, even though the IntentFilter already limits
            // the receiver to this action.
            if (intent.action!!.equals("update_events", ignoreCase = true)) {
                try {
                    // Any exception here is ignored, for example when the refresh layout is not
                    // set.
                    refreshLayout!!.autoRefresh()
                } catch (e: Exception) {
                }
            }
        }
    }

    companion object {
        /**
         * Passed to the adapter through setParentActivity in onCreateView.
         */
        const val PARENT_ACTIVITY = "com.groupinterest.buytrybe.view.MainActivity"
        /**
         * Key under which RSSyncManagementUtil saves and reads this view's last sync time.
         */
        const val VIEW_ID = "events_view"
    }
}
