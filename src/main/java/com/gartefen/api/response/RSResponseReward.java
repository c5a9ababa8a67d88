/*
 * Forwards reward results to the listener given at construction: merchant listings, a user's
 * rewards, a single reward, a reward code, a count, or an error message. Each on-method calls the
 * listener method with the same name and argument, while completeError maps to onAPIErrorCallback.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSHighlightStackedView;
import com.gartefen.api.model.RSReward;
import com.gartefen.api.model.RSRewardCode;
import com.gartefen.api.model.RSUserRewardsView;

public class RSResponseReward implements RSResponseI {

    private RSResponseRewardI responseInterface;

    public RSResponseReward(RSResponseRewardI responseInterface) {
        this.responseInterface = responseInterface;
    }

    public void onLocalMerchantsListView(RSHighlightStackedView highlightStackedView) {
        this.responseInterface.onLocalMerchantsListView(highlightStackedView);
    }

    public void onUserRewards(RSUserRewardsView rsUserRewards){
        this.responseInterface.onUserRewards(rsUserRewards);
    }

    public void onReward(RSReward rsReward) {
        this.responseInterface.onReward(rsReward);
    }

    public void onRewardCode(RSRewardCode rsRewardCode) {
        this.responseInterface.onRewardCode(rsRewardCode);
    }

    /**
     * The count is a primitive int, so unlike the object results it can never be null.
     */
    public void onRewardCount(int rewardCount) {
        this.responseInterface.onRewardCount(rewardCount);
    }

    @Override
    public void completeError(String message) {
        this.responseInterface.onAPIErrorCallback(message);
    }
}
