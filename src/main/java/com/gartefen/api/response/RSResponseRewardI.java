/*
 * Listener contract for reward data: merchant list views, user rewards, a single reward, a reward
 * code, a reward count, or an API error message.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSHighlightStackedView;
import com.gartefen.api.model.RSReward;
import com.gartefen.api.model.RSRewardCode;
import com.gartefen.api.model.RSUserRewardsView;

public interface RSResponseRewardI {
    void onLocalMerchantsListView(RSHighlightStackedView highlightStackedView);
    void onUserRewards(RSUserRewardsView rsUserRewards);
    void onReward(RSReward rsReward);
    void onRewardCode(RSRewardCode rsRewardCode);
    void onRewardCount(int rewardCount);
    void onAPIErrorCallback(String errorMessage);
}
