/*
 * Lists one store's coupons, fetched from the shared API for the store passed in the "store"
 * extra. The list is requested once at creation and again on each pull-to-refresh. Both requests
 * report to the same RSResponseCoupon callback, whose success and error handlers stop the refresh
 * animation and hide the first-load spinner. An empty result shows a no-coupons message and clears
 * the adapter.
 */
package com.gartefen.view;

import android.graphics.PorterDuff;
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
import com.gartefen.adapters.RSAdapter;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.response.RSResponseCoupon;
import com.gartefen.api.response.RSResponseCouponI;

public class RSStoreActivity extends RSBaseActivity implements RSResponseCouponI {

    private RSResponseCoupon callback;
    private GarteFenAPI api;

    private RSAdapter adapter;

    private RSStore store;

    private RecyclerView mListView;

    private ProgressBar initialLoad;
    private MaterialRefreshLayout refreshLayout;

    private TextView noCouponsText;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.rs_activity_store_detail);

        // The store extra is required, because its name and storeId are used directly below.
        store = getIntent().getParcelableExtra("store");

        initialLoad = findViewById(R.id.inital_load_store_detail);
        try {
            initialLoad.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP);
        }catch(Exception e){}
        noCouponsText = findViewById(R.id.noCouponsText);

        setupToolbar(store.storeName);

        callback = new RSResponseCoupon(this);

        api = GarteFenAPI.getInstance();

        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setWaveColor(RSApplication.getPrimaryColorStd());
        refreshLayout.setIsOverLay(false);
        refreshLayout.setWaveShow(true);
        refreshLayout.setShowProgressBg(false);
        // A refresh resends the same request, and the current list stays until the response
        // replaces it.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                api.getStoreCoupons(store.storeId, callback);
            }
        });


        adapter = new RSAdapter(this);
        adapter.setParentActivity("com.gartefen.view.CategoryDetailActivity");
        // The adapter is given the parent activity name and this store for its own use.
        adapter.setParentStore(store);

        mListView = findViewById(R.id.hotDealsListView);
        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setAdapter(adapter);
        mListView.setNestedScrollingEnabled(false);
        mListView.setHasFixedSize(false);

        // Sent once refreshLayout and adapter exist: its callbacks use both, and an offline error
        // calls back at once.
        api.getStoreCoupons(store.storeId, callback);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    public void onCouponsCallback(RSStackedView couponStack) {

    }


    @Override
    public void onCouponForStoreCallback(RSStackedView couponStack) {

        // Finishing is called on every response, including the first load when no refresh is
        // running.
        refreshLayout.finishRefresh();
        initialLoad.setVisibility(View.GONE);

        // With zero coupons, the message is shown and the list is cleared; otherwise the message
        // is hidden and the rows are rebuilt from the stack.
        if(couponStack.coupons.size() == 0){
            noCouponsText.setVisibility(View.VISIBLE);
            adapter.clearClean();
        }else{
            noCouponsText.setVisibility(View.GONE);
            adapter.processMobileView(couponStack);
        }

    }

    @Override
    public void onAddCouponCallback(Boolean success) {

    }

    @Override
    public void onAPIErrorCallback(String error) {

        // On failure the list keeps its previous rows; only the loading indicators are stopped and
        // the error is toasted.
        initialLoad.setVisibility(View.GONE);
        refreshLayout.finishRefresh();

        Toast.makeText(RSApplication.getInstance(), error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onShareURLCallback(String s) {

    }

    @Override
    public void onCouponDetailCallback(RSCoupon coupon) {

    }
}
