/*
 * Shows the user's favorite coupons and stores as a sectioned list that can be pulled to refresh.
 * onCreate sets up the loading bar, empty-state text, refresh layout and adapter, then asks the
 * API for favorites. Every reply, whether from that first request or from a pull, lands in
 * onFavoriteCallback, which stops both loading indicators and then either shows the empty message
 * or hands the result to the adapter. An API error also stops both indicators and shows the
 * message as a toast.
 */
package com.gartefen.view;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.gartefen.R;
import com.gartefen.adapters.PinnedSectionDecoration;
import com.gartefen.adapters.RSAdapter;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.response.RSResponseFavorite;
import com.gartefen.api.response.RSResponseFavoriteI;

public class RSFavoritesActivity extends RSBaseActivity implements RSResponseFavoriteI {

    private RecyclerView mListView;
    private RSAdapter adapter;
    private MaterialRefreshLayout refreshLayout;
    private ProgressBar initialLoad;
    private TextView noStoresText;
    private RSResponseFavorite callback;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rs_activity_store_detail);
        getIntent();

        /** Loading bar progressbar **/
        initialLoad = findViewById(R.id.inital_load_store_detail);
        try {
            // Any exception from tinting is swallowed, so the screen still opens with the bar's
            // default color.
            initialLoad.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(), android.graphics.PorterDuff.Mode.SRC_ATOP);
        } catch(Exception e) {
        }

        /** text view **/
        noStoresText = this.findViewById(R.id.noCouponsText);
        noStoresText.setText("Click the heart next to coupons and stores to add to favorites");

        /** Setup toolbar. */
        setupToolbar("Favorites");

        // Routes API replies back to this activity's RSResponseFavoriteI methods; the refresh
        // listener and the first load share this one instance.
        callback = new RSResponseFavorite(this);

        /** Swipe refresh **/
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setWaveColor(RSApplication.getPrimaryColorStd());
        refreshLayout.setIsOverLay(false);
        refreshLayout.setWaveShow(true);
        refreshLayout.setShowProgressBg(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // Each pull asks for the whole favorites list again; the wave keeps showing until
                // finishRefresh runs in either callback.
                GarteFenAPI.getInstance().getFavorites(callback);
            }
        });

        /** Adapter **/
        adapter = new RSAdapter(this);
        adapter.setUsesSections(true);
        adapter.setIsForceStoreFavorites(true);
        adapter.setRemoveFromView(true);

        /** List View **/
        mListView = this.findViewById(R.id.hotDealsListView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mListView.setLayoutManager(layoutManager);
        mListView.addItemDecoration(new PinnedSectionDecoration());
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setAdapter(adapter);
        mListView.setNestedScrollingEnabled(false);
        // False makes the list re-measure itself when the adapter's contents change, as they do
        // after each load or refresh.
        mListView.setHasFixedSize(false);

        // The first load goes through the same callback as pull-to-refresh, so onFavoriteCallback
        // serves both. It is sent once refreshLayout and adapter exist, since an offline error
        // calls back at once.
        GarteFenAPI.getInstance().getFavorites(callback);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onFavoriteCallback(RSStackedView stackedView) {
        // This runs even on the first load that no pull started, and it is harmless there.
        refreshLayout.finishRefresh();
        initialLoad.setVisibility(View.GONE);
        // Empty means no coupons and no stores. Then the adapter is cleared so earlier results do
        // not linger after a refresh.
        if(stackedView.coupons.size() == 0 && stackedView.stores.size() == 0) {
            noStoresText.setVisibility(View.VISIBLE);
            adapter.clearClean();
        } else {
            noStoresText.setVisibility(View.GONE);
            adapter.processMobileView(stackedView);
        }
    }

    /** Shows error messages here from API **/
    @Override public void onAPIErrorCallback(String message) {
        // The error path ends both the initial spinner and any pull in progress, so neither is
        // left running when no data arrives.
        initialLoad.setVisibility(View.GONE);
        refreshLayout.finishRefresh();
        Toast.makeText(RSApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    /** Unused callbacks **/
    @Override public void onFavoriteStoreAddCallback(Boolean success) {}
    @Override public void onFavoriteStoreDeleteCallback(Boolean success) {}
    @Override public void onFavoriteCouponAddCallback(Boolean success) {}
    @Override public void onFavoriteCouponDeleteCallback(Boolean success) {}
}
