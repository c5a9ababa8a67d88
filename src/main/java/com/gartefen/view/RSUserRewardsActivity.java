/*
 * Shows the signed-in user's rewards in a pull-to-refresh list. It fetches them again on three
 * triggers: pull-to-refresh, a local "update_rewards" broadcast, and resuming when at least three
 * hours have passed since this view's last recorded sync. Every fetch passes the same callback
 * object, which reports back into onUserRewards or onAPIErrorCallback on this activity. Both of
 * those stop the refresh wave and hide the spinner, so the indicators are cleared the same way
 * whatever started the load.
 */
package com.gartefen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.gartefen.R;
import com.gartefen.adapters.RSUserRewardAdapter;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSHighlightStackedView;
import com.gartefen.api.model.RSReward;
import com.gartefen.api.model.RSRewardCode;
import com.gartefen.api.model.RSUserRewardsView;
import com.gartefen.api.response.RSResponseReward;
import com.gartefen.api.response.RSResponseRewardI;
import com.gartefen.util.RSSyncManagementUtil;

public class RSUserRewardsActivity extends RSBaseActivity implements RSResponseRewardI {

    /**
     * Key under which RSSyncManagementUtil records this screen's last sync time, read and written
     * by checkUpdates.
     */
    private final static String VIEW_ID = "user_rewards";

    private ProgressBar initialLoad;

    private MaterialRefreshLayout refreshLayout;
    private RSUserRewardAdapter adapter;
    private RecyclerView mListView;
    private TextView noMerchantOffers;

    private RSResponseReward callback;

    /**
     * Lets other screens ask for a reload by sending "update_rewards" locally; any exception from
     * starting the fetch is caught inside the receiver.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("update_rewards")){
                try {
                    GarteFenAPI.getInstance().getUserRewards(callback);
                }catch(Exception e){

                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before anything below can fetch, because the refresh listener, the receiver and
        // the first load all pass this same instance.
        callback = new RSResponseReward(this);

        setContentView(R.layout.rs_activity_rewards_user);
        setupToolbar("Your Rewards");

        initialLoad = findViewById(R.id.inital_load_hot_deals);
        noMerchantOffers = findViewById(R.id.noMerchantOffers);

        try {
            initialLoad.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }catch(Exception ex){

        }

        // Hidden for the first load; only checkUpdates turns it on.
        initialLoad.setVisibility(View.GONE);

        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setWaveColor(RSApplication.getPrimaryColorStd());
        refreshLayout.setIsOverLay(false);
        refreshLayout.setWaveShow(true);
        refreshLayout.setShowProgressBg(false);

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                GarteFenAPI.getInstance().getUserRewards(callback);
            }
        });

        // Registered here and unregistered in onDestroy, so the receiver is tied to the life of
        // this activity instance.
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver, new IntentFilter("update_rewards"));

        adapter = new RSUserRewardAdapter(this);

        mListView = findViewById(R.id.hotDealsListView);
        mListView.setLayoutManager(new LinearLayoutManager(RSApplication.getInstance().getContext(), LinearLayoutManager.VERTICAL, false));
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setAdapter(adapter);
        mListView.setNestedScrollingEnabled(false);
        mListView.setHasFixedSize(false);

        // Initial load; onResume runs right after onCreate, so checkUpdates may start a second
        // fetch when three or more hours have passed.
        GarteFenAPI.getInstance().getUserRewards(callback);
    }

    /**
     * Fetches only when the sync utility reports three or more hours since the last save: 2 hours
     * does nothing, while 4 hours shows the spinner, fetches, and saves the new sync time at once,
     * before the response arrives.
     */
    public void checkUpdates(){
        if(RSSyncManagementUtil.getTimeSinceSync(VIEW_ID).hours >= 3) {
            if(refreshLayout != null) {
                initialLoad.setVisibility(View.VISIBLE);
                GarteFenAPI.getInstance().getUserRewards(callback);
                RSSyncManagementUtil.saveViewSync(VIEW_ID);
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        checkUpdates();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onLocalMerchantsListView(RSHighlightStackedView view) {

    }

    @Override
    public void onReward(RSReward reward) {

    }

    @Override
    public void onUserRewards(RSUserRewardsView rewards) {
        // The adapter receives the whole view model, and then both loading indicators are cleared,
        // whichever trigger started the fetch.
        adapter.processRewards(rewards);

        refreshLayout.finishRefresh();
        initialLoad.setVisibility(View.GONE);

        // An empty rewards list shows the "no offers" label; a non-empty one hides it again, so a
        // later refresh can undo it.
        if(rewards.rewards.isEmpty()) {
            noMerchantOffers.setVisibility(View.VISIBLE);
        }else{
            noMerchantOffers.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRewardCode(RSRewardCode rewardCode) {

    }

    @Override
    public void onRewardCount(int rewardCount) {

    }

    /**
     * A failure shows the message as a short toast and clears the same indicators as a success,
     * leaving the current list as it was.
     */
    @Override
    public void onAPIErrorCallback(String error) {
        Toast.makeText(RSApplication.getInstance(), error, Toast.LENGTH_SHORT).show();
        initialLoad.setVisibility(View.GONE);
        refreshLayout.finishRefresh();
    }
}
