package com.gartefen.adapters;

import android.content.Context;

import com.gartefen.api.model.RSReward;
import com.gartefen.api.model.RSSection;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSUserRewardsView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The user's rewards grouped by store: each store is a section row with its name, followed by the
 * rewards whose rewardProvidedBy names that store. Rows are drawn and tapped as RSAdapter's reward
 * rows, with the row's own store handed to RSRewardCheckActivity. Rewards that match no store
 * follow at the end. Built with an Activity, since a tap starts RSRewardCheckActivity from it.
 */
public class RSUserRewardAdapter extends RSAdapter {

    /**
     * The store each reward row belongs to; unmatched rewards have none.
     */
    private final Map<RSReward, RSStore> rewardStores = new IdentityHashMap<>();

    public RSUserRewardAdapter(Context context) {
        super(context);
    }

    public void processRewards(RSUserRewardsView rewardsView) {
        clear();
        rewardStores.clear();

        ArrayList<RSReward> remaining = new ArrayList<>(rewardsView.rewards);
        for (RSStore store : rewardsView.stores) {
            boolean sectionAdded = false;
            for (RSReward reward : rewardsView.rewards) {
                if (store.storeName != null && store.storeName.equalsIgnoreCase(reward.rewardProvidedBy)) {
                    if (!sectionAdded) {
                        addDataItem(new RSSection(store.storeName));
                        sectionAdded = true;
                    }
                    addDataItem(reward);
                    rewardStores.put(reward, store);
                    remaining.remove(reward);
                }
            }
        }
        for (RSReward reward : remaining) {
            addDataItem(reward);
        }
        refresh();
    }

    @Override
    public void bindRewardToView(GenericViewHolder holder, RSReward reward) {
        setParentStore(rewardStores.get(reward));
        super.bindRewardToView(holder, reward);
    }
}
