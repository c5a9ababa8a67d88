package com.gartefen.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gartefen.R;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.model.RSReward;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSUserRewardsView;
import com.gartefen.view.RSApplication;
import com.gartefen.view.RSRewardCheckActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's rewards grouped by store: each store is a section row with its name, followed by the
 * rewards whose rewardProvidedBy names that store, drawn like RSAdapter's reward rows. Rewards
 * that match no store follow at the end. Built with an Activity, since a tap starts
 * RSRewardCheckActivity from it.
 */
public class RSUserRewardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_SECTION = 0;
    private static final int VIEW_TYPE_REWARD = 6;

    private Context context;
    /**
     * Rows in order: an RSStore for a section, or an RSReward.
     */
    private List<Object> dataList = new ArrayList<>();
    /**
     * The store each reward row belongs to, by position; null for section rows and unmatched
     * rewards.
     */
    private List<RSStore> rowStores = new ArrayList<>();
    private GradientDrawable buttonBackground;

    public RSUserRewardAdapter(Context context) {
        this.context = context;
    }

    public void processRewards(RSUserRewardsView rewardsView) {
        this.dataList.clear();
        this.rowStores.clear();

        ArrayList<RSReward> remaining = new ArrayList<>(rewardsView.rewards);
        for (RSStore store : rewardsView.stores) {
            boolean sectionAdded = false;
            for (RSReward reward : rewardsView.rewards) {
                if (store.storeName != null && store.storeName.equalsIgnoreCase(reward.rewardProvidedBy)) {
                    if (!sectionAdded) {
                        this.dataList.add(store);
                        this.rowStores.add(null);
                        sectionAdded = true;
                    }
                    this.dataList.add(reward);
                    this.rowStores.add(store);
                    remaining.remove(reward);
                }
            }
        }
        for (RSReward reward : remaining) {
            this.dataList.add(reward);
            this.rowStores.add(null);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return (this.dataList.get(position) instanceof RSReward) ? VIEW_TYPE_REWARD : VIEW_TYPE_SECTION;
    }

    @Override
    public int getItemCount() {
        return this.dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_REWARD) {
            return new RewardViewHolder(inflater.inflate(R.layout.rs_adapter_reward, parent, false));
        }
        return new SectionHolder(inflater.inflate(R.layout.rs_adapter_section, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object data = this.dataList.get(position);
        if (data instanceof RSReward) {
            bindRewardToView((RewardViewHolder) holder, (RSReward) data, this.rowStores.get(position));
        } else {
            SectionHolder sectionHolder = (SectionHolder) holder;
            sectionHolder.sectionTitle.setText(((RSStore) data).storeName);
            sectionHolder.sectionTitle.setTextColor(RSApplication.getPrimaryColorStd());
        }
    }

    /**
     * As RSAdapter.bindRewardToView: a redeemed reward shows the check image, a redeemable one the
     * button, otherwise the points needed. A tap opens RSRewardCheckActivity with the row's store.
     */
    private void bindRewardToView(RewardViewHolder rewardHolder, RSReward data_ext, RSStore store) {
        rewardHolder.rewardTitle.setText(data_ext.rewardTitle);

        rewardHolder.rewardRedeemButton.setVisibility(View.GONE);
        rewardHolder.rewardCount.setVisibility(View.GONE);
        rewardHolder.rewardImage.setVisibility(View.GONE);

        if (data_ext.userRewardRedeemed) {
            rewardHolder.rewardImage.setColorFilter(RSApplication.getPrimaryColorStd());
            rewardHolder.rewardImage.setVisibility(View.VISIBLE);
        } else if (data_ext.rewardCanBeRedeemed) {
            rewardHolder.rewardRedeemButton.setVisibility(View.VISIBLE);
        } else {
            rewardHolder.rewardCount.setText(Integer.toString(data_ext.rewardPoints));
            rewardHolder.rewardCount.setVisibility(View.VISIBLE);
        }

        rewardHolder.rewardView.setTag(R.id.tag_one, data_ext);
        rewardHolder.rewardView.setTag(R.id.tag_two, rewardHolder.rewardTitle);
        rewardHolder.rewardView.setTag(R.id.tag_four, store);

        rewardHolder.rewardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RSReward reward = (RSReward) v.getTag(R.id.tag_one);
                TextView rTitle = (TextView) v.getTag(R.id.tag_two);
                RSStore tempStore = (RSStore) v.getTag(R.id.tag_four);

                Intent intent = new Intent(context, RSRewardCheckActivity.class);
                intent.putExtra("reward", reward);
                intent.putExtra("store", tempStore);

                Pair<View, String> p2 = Pair.create((View) rTitle, "reward_item_title");
                Pair<View, String>[] pairs = new Pair[]{p2};

                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(((Activity) context), pairs);
                ((Activity) context).startActivity(intent, options.toBundle());
            }
        });
    }

    private GradientDrawable generateButtonBackground() {
        if (buttonBackground == null) {
            buttonBackground = new GradientDrawable();
            buttonBackground.setColor(RSApplication.getPrimaryColorStd());
            buttonBackground.setCornerRadius(0);
        }
        return buttonBackground;
    }

    public class SectionHolder extends RecyclerView.ViewHolder {
        public TextView sectionTitle;

        public SectionHolder(View v) {
            super(v);
            sectionTitle = (TextView) v.findViewById(R.id.sectionTitle);
        }
    }

    public class RewardViewHolder extends RecyclerView.ViewHolder {
        public RSNetworkImageView rewardImage;
        public TextView rewardTitle;
        public TextView rewardCount;
        public Button rewardRedeemButton;
        public FrameLayout rewardView;

        public RewardViewHolder(View v) {
            super(v);
            rewardImage = (RSNetworkImageView) v.findViewById(R.id.reward_image);
            rewardImage.setDefaultImageResId(R.drawable.checked);
            rewardImage.setErrorImageResId(R.drawable.checked);
            rewardView = (FrameLayout) v.findViewById(R.id.reward_view);
            rewardTitle = (TextView) v.findViewById(R.id.reward_title);
            rewardCount = (TextView) v.findViewById(R.id.reward_count);
            rewardRedeemButton = (Button) v.findViewById(R.id.redeem_button);
            rewardRedeemButton.setBackground(generateButtonBackground());
        }
    }
}
