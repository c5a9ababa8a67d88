/*
 * Shows the user's favorite coupons and stores in a sectioned RecyclerView and keeps that list
 * current by requesting it from GarteFenAPI.getFavorites with an RSResponseFavorite callback.
 * Results come back through onFavoriteCallback or onAPIErrorCallback, which update the list, the
 * empty-state text, the spinner and the pull-to-refresh wave. A fetch starts in four ways: the
 * first time the view becomes current with an empty list, on resume once three or more hours have
 * passed since the last saved sync, on a pull gesture, and on a local broadcast reporting an added
 * favorite. onCreate must run before onCreateView, because the callback and receiver it sets up
 * are used once the views exist.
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
import com.gartefen.adapters.PinnedSectionDecoration
import com.gartefen.adapters.RSAdapter
import com.gartefen.api.GarteFenAPI
import com.gartefen.api.model.RSStackedView
import com.gartefen.api.response.RSResponseFavorite
import com.gartefen.api.response.RSResponseFavoriteI
import com.gartefen.util.RSSyncManagementUtil
import com.gartefen.view.RSApplication

class RSFavoritesFragment : RSDefaultFragment(), RSResponseFavoriteI {

    /**
     * Smooth-scrolls toward item 0, then scrollToPositionWithOffset(0, 0) jumps straight there so
     * item 0's top edge sits flush with the top of the list.
     */
    override fun scrollToTop() {
        mListView!!.smoothScrollToPosition(0)
        (mListView!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
    }

    private var adapter: RSAdapter? = null
    private var mListView: RecyclerView? = null

    /**
     * Created in onCreate and passed to every getFavorites call so that replies reach this
     * fragment's RSResponseFavoriteI methods.
     */
    private var callback: RSResponseFavorite? = null

    private var refreshLayout: MaterialRefreshLayout? = null

    /**
     * Spinner shown only during the first load started by isCurrentView, and hidden again on
     * success or error.
     */
    private var initialLoad: ProgressBar? = null

    private var favoritesText: TextView? = null


    override fun onFavoriteCouponAddCallback(success: Boolean?) {

    }

    override fun onFavoriteCouponDeleteCallback(success: Boolean?) {

    }

    override fun onFavoriteStoreAddCallback(success: Boolean?) {

    }

    override fun onFavoriteStoreDeleteCallback(success: Boolean?) {

    }


    /**
     * Shared by both actions registered in onCreate; it relies on the intent always carrying an
     * action, since action is force-unwrapped.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            val action = intent.action

            // A non-null adapter means onCreateView has run, so refreshLayout is set when
            // reloadData dereferences it. Broadcasts with isFavorite false or missing (removals)
            // leave the list as it is.
            if (action!!.equals("update_favorite_coupon", ignoreCase = true)) {

                //wasted if view not yet initialized
                if (adapter != null) {

                    val couponId = intent.getStringExtra("couponId")
                    val isFavorite = intent.getBooleanExtra("isFavorite", false)

                    //reload only when a favorite was added
                    if (isFavorite) {
                        reloadData()
                    }

                }

            } else if (action.equals("update_favorite_store", ignoreCase = true)) {

                //wasted if view not yet initialized
                if (adapter != null) {
                    val storeId = intent.getStringExtra("storeId")
                    val isFavorite = intent.getBooleanExtra("isFavorite", false)

                    //reload only when a favorite was added
                    if (isFavorite) {
                        reloadData()
                    }


                }

            }

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        callback = RSResponseFavorite(this)

        // Registers the same receiver under two filters; the single unregisterReceiver call in
        // onDestroy removes it for both.
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver,
                IntentFilter("update_favorite_coupon"))

        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver,
                IntentFilter("update_favorite_store"))

    }


    override fun onCreateView(inflater: LayoutInflater,
                                       container: ViewGroup?,
                                       savedInstanceState: Bundle?): View? {

        val v = inflater.inflate(R.layout.rs_fragment_favorites, container, false)

        initialLoad = v.findViewById(R.id.inital_load_favorites)
        try {
            // Tints the indeterminate spinner with the app's primary color, and any exception from
            // this step is ignored.
            initialLoad!!.indeterminateDrawable.setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP)
        } catch(e: Exception) {
        }
        initialLoad!!.visibility = View.GONE


        refreshLayout = v.findViewById(R.id.swipeRefreshLayout)

        refreshLayout!!.setWaveColor(RSApplication.getPrimaryColorStd())

        refreshLayout!!.setIsOverLay(false)
        refreshLayout!!.setWaveShow(true)
        refreshLayout!!.setShowProgressBg(false)


        refreshLayout!!.setMaterialRefreshListener(object : MaterialRefreshListener() {

            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {

                // A pull gesture refetches without saving a new sync time, so the three-hour check
                // in checkForUpdate still counts from the previous saved sync.
                GarteFenAPI.getInstance().getFavorites(callback)

            }

        })


        favoritesText = v.findViewById(R.id.noFavorites)
        favoritesText!!.visibility = View.GONE

        adapter = RSAdapter(activity)
        adapter!!.setParentActivity(PARENT_ACTIVITY)
        adapter!!.setUsesSections(true)
        adapter!!.setIsForceStoreFavorites(true)
        adapter!!.setRemoveFromView(true)

        mListView = v.findViewById(R.id.favoritesListView)
        mListView!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mListView!!.addItemDecoration(PinnedSectionDecoration())
        mListView!!.itemAnimator = DefaultItemAnimator()
        mListView!!.adapter = adapter

        // setHasFixedSize(false) because the item count changes each time processMobileView
        // receives new data.
        mListView!!.isNestedScrollingEnabled = false
        mListView!!.setHasFixedSize(false)

        return v
    }

    /**
     * Starts the refresh wave so that onFavoriteCallback or onAPIErrorCallback can stop it through
     * finishRefresh.
     */
    fun reloadData() {
        this.refreshLayout!!.autoRefresh()
        GarteFenAPI.getInstance().getFavorites(callback)
    }

    /**
     * An empty adapter is treated as never loaded: the fetch starts, the sync time is saved and
     * the spinner shows. Saving the sync time here keeps the next checkForUpdate from fetching
     * again within three hours.
     */
    override fun isCurrentView() {
        if (adapter != null) {
            if (adapter!!.itemCount == 0) {
                GarteFenAPI.getInstance().getFavorites(callback)
                RSSyncManagementUtil.saveViewSync(VIEW_ID)

                initialLoad!!.visibility = View.VISIBLE


                setHasBeenLoaded(true)
            }
            else {
                checkForUpdate()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        checkForUpdate()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    /**
     * Refreshes only when three or more hours have passed since the last sync saved for VIEW_ID,
     * for example not at 2 hours but yes at 3. The null check skips the refresh when no view has
     * been created yet.
     */
    private fun checkForUpdate() {
        val timeDiffSync = RSSyncManagementUtil.getTimeSinceSync(VIEW_ID)

        if (timeDiffSync.hours >= 3) {
            if (refreshLayout != null) {
                refreshLayout!!.autoRefresh()
                GarteFenAPI.getInstance().getFavorites(callback)
                RSSyncManagementUtil.saveViewSync(VIEW_ID)

            }
        }
    }

    override fun onFavoriteCallback(favorites: RSStackedView) {

        // The empty-state text shows only when the response holds neither coupons nor stores; one
        // item of either kind hides it.
        if (favorites.coupons.size == 0 && favorites.stores.size == 0) {
            favoritesText!!.visibility = View.VISIBLE
        }
        else {
            favoritesText!!.visibility = View.GONE
        }

        adapter!!.processMobileView(favorites)
        mListView!!.requestLayout()

        // Stops the refresh wave started by autoRefresh or by a pull gesture.
        refreshLayout!!.finishRefresh()

        initialLoad!!.visibility = View.GONE


    }

    /**
     * On failure the message appears as a short toast built from the application context, and the
     * list keeps whatever items it already had.
     */
    override fun onAPIErrorCallback(error: String) {

        Toast.makeText(RSApplication.getInstance(), error, Toast.LENGTH_SHORT).show()

        initialLoad!!.visibility = View.GONE


        refreshLayout!!.finishRefresh()

        // Hidden so that a failed request is not shown as an empty favorites list.
        favoritesText!!.visibility = View.GONE

    }

    companion object {


        const val FAVORITES_LIST_PERSIST = "favorites_list"

        const val PARENT_ACTIVITY = "com.groupinterest.buytrybe.view.MainActivity"
        /**
         * Key under which RSSyncManagementUtil saves and reads this view's last sync time.
         */
        const val VIEW_ID = "favorites_view"


    }
}
