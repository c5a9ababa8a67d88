package com.gartefen.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gartefen.R;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSHighlightStackedView;
import com.gartefen.api.model.RSReward;
import com.gartefen.api.model.RSRewardCode;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSUserRewardsView;
import com.gartefen.api.response.RSResponseReward;
import com.gartefen.api.response.RSResponseRewardI;
import com.gartefen.api.response.RSResponseVoid;
import com.gartefen.api.response.RSResponseVoidI;

/**
 * Shows one reward of a store with its redeem code, and redeems it. Started from reward rows with
 * the extras "reward", and "store" (or else "storeExpanded") for the store id. The
 * title is the shared element "reward_item_title".
 */
public class RSRewardCheckActivity extends RSBaseActivity implements RSResponseRewardI, RSResponseVoidI {

    private RSReward reward;
    private String storeId;

    private ProgressBar progressBar;
    private TextView rewardCode;
    private Button redeemButton;

    private RSResponseReward callbackReward;
    private RSResponseVoid callbackRedeem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackReward = new RSResponseReward(this);
        callbackRedeem = new RSResponseVoid(this);
        setContentView(R.layout.rs_activity_reward_check);

        Intent intent = getIntent();
        reward = intent.getParcelableExtra("reward");
        // The "store" extra names the store; an RSStoreExpanded carries only the expanded fields.
        RSStore store = intent.getParcelableExtra("store");
        if (store == null) {
            store = intent.getParcelableExtra("storeExpanded");
        }
        storeId = (store != null) ? store.storeId : null;
        setupToolbar((store != null) ? store.storeName : null);

        ((TextView) findViewById(R.id.reward_title)).setText(reward.rewardTitle);
        ((TextView) findViewById(R.id.reward_expiration)).setText(reward.rewardExpiration);
        ((TextView) findViewById(R.id.reward_limitations)).setText(reward.rewardLimitations);
        rewardCode = findViewById(R.id.reward_code);

        progressBar = findViewById(R.id.inital_load);
        try {
            progressBar.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(),
                    android.graphics.PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {}

        // Stays disabled until the code answers that the reward can be redeemed.
        redeemButton = findViewById(R.id.redeem_button);
        redeemButton.setEnabled(false);
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                GarteFenAPI.getInstance().redeemReward(reward.rewardId, storeId, callbackRedeem);
            }
        });

        // The store's reward page, loaded with the user's credentials in the URL.
        findViewById(R.id.reward_page_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent page = new Intent(RSRewardCheckActivity.this, RSWebViewActivity.class);
                page.putExtra("webURL", GarteFenAPI.getInstance().generateRewardURL(storeId));
                page.putExtra("pageTitle", reward.rewardTitle);
                startActivity(page);
            }
        });

        GarteFenAPI.getInstance().getRedeemCode(reward.rewardId, storeId, callbackReward);
    }

    @Override
    public void onRewardCode(RSRewardCode code) {
        progressBar.setVisibility(View.GONE);
        rewardCode.setText(code.rewardCode);
        redeemButton.setEnabled(code.rewardCanBeRedeemed);
    }

    /**
     * The redeem went through: points changed, so reward lists reload ("update_rewards"), the store
     * page confirms it ("update_rewards_redeemed"), and this screen closes.
     */
    @Override
    public void complete(Boolean complete) {
        progressBar.setVisibility(View.GONE);
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(new Intent("update_rewards"));
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(new Intent("update_rewards_redeemed"));
        onBackPressed();
    }

    @Override
    public void onAPIErrorCallback(String errorMessage) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(RSApplication.getInstance(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLocalMerchantsListView(RSHighlightStackedView highlightStackedView) {

    }

    @Override
    public void onUserRewards(RSUserRewardsView rsUserRewards) {

    }

    @Override
    public void onReward(RSReward rsReward) {

    }

    @Override
    public void onRewardCount(int rewardCount) {

    }
}
