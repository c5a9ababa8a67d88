/*
 * Shows a mixed, scrollable list of app model objects in one RecyclerView: coupons, stores,
 * rewards, events, ads, links, chats, store hours and locations, highlight carousels and pinned
 * section headers. The rows live in one untyped list. getItemViewType maps each row's runtime
 * class, plus the flags set through the setters, to a layout code. onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder sends the row to a bind method with the same
 * class checks. The process methods rebuild the list from a stacked response and splice ads in at
 * given positions. Row clicks start activities through the context cast to Activity, and favorite
 * toggles call the API singleton and then send a local broadcast.
 */
package com.gartefen.adapters;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.gartefen.R;
import com.gartefen.api.RSBitmapCache;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSAdvertisement;
import com.gartefen.api.model.RSCategory;
import com.gartefen.api.model.RSChat;
import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSEvent;
import com.gartefen.api.model.RSHighlightContainer;
import com.gartefen.api.model.RSHighlightStackedView;
import com.gartefen.api.model.RSLink;
import com.gartefen.api.model.RSLinkInList;
import com.gartefen.api.model.RSLocation;
import com.gartefen.api.model.RSReward;
import com.gartefen.api.model.RSSection;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSStoreExpanded;
import com.gartefen.api.model.RSStoreHours;
import com.gartefen.api.response.RSResponseBase;
import com.gartefen.api.response.RSResponseFavorite;
import com.gartefen.api.response.RSResponseFavoriteI;
import com.gartefen.api.response.RSResponseMetric;
import com.gartefen.api.response.RSResponseMetricI;
import com.gartefen.view.RSApplication;
import com.gartefen.view.RSCategoryActivity;
import com.gartefen.view.RSCouponDetailActivity;
import com.gartefen.view.RSEventActivity;
import com.gartefen.view.RSHelpActivity;
import com.gartefen.view.RSMessageDetailActivity;
import com.gartefen.view.RSRewardCheckActivity;
import com.gartefen.view.RSShoppingViewActivity;
import com.gartefen.view.RSStoreActivity;
import com.gartefen.view.RSStoreExpandedActivity;
import com.gartefen.view.RSSuggestActivity;
import com.gartefen.view.RSUserRewardsActivity;
import com.gartefen.view.RSWebViewActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * The adapter is the receiver for its own favorite and metric API results: the callback objects
 * built in the constructor report to the interface methods at the end of the class. The context
 * passed in must be an Activity, because every click handler casts it to Activity before starting
 * a screen.
 */
@SuppressWarnings("unused")
public class RSAdapter extends RecyclerView.Adapter<RSAdapter.GenericViewHolder>
        implements PinnedSectionDecoration.PinnedHeaderAdapter,
        RSResponseFavoriteI, RSResponseMetricI {

    /**
     * Layout codes returned by getItemViewType and switched on in onCreateViewHolder. The values
     * are not contiguous, and several codes share one holder class while using different layouts.
     * Only VIEW_TYPE_SECTION is reported as pinned.
     */
    public static final int VIEW_TYPE_SECTION = 0;
    public static final int VIEW_TYPE_COUPON = 1;
    public static final int VIEW_TYPE_ADVERTISEMENT = 4;
    public static final int VIEW_TYPE_STORE = 5;
    public static final int VIEW_TYPE_REWARD = 6;
    public static final int VIEW_TYPE_REWARD_EXPANDED = 7;
    public static final int VIEW_TYPE_EVENT = 8;
    public static final int VIEW_TYPE_EVENT_STORE = 9;
    public static final int VIEW_TYPE_CATEGORY = 10;
    public static final int VIEW_TYPE_STORE_REWARD = 11;
    public static final int VIEW_TYPE_LINK = 12;
    public static final int VIEW_TYPE_LINK_IN_LIST = 13;
    public static final int VIEW_TYPE_STORE_LOCATION = 14;
    public static final int VIEW_TYPE_HOUR = 15;
    public static final int VIEW_TYPE_COUPON_SHOPPING = 16;
    public static final int VIEW_TYPE_CHAT = 17;
    public static final int VIEW_TYPE_CHAT_EXPANDED = 18;
    public static final int VIEW_TYPE_STORE_REWARD_OPTIONS = 19;
    public static final int VIEW_TYPE_HIGHLIGHT_CONTAINER = 20;
    public static final int VIEW_TYPE_HIGHLIGHT_CONTAINER_FAVORITES = 21;
    public static final int VIEW_TYPE_LINK_IN_LIST_TITLE_ONLY = 22;
    /**
     * Display-ordered rows, holding RSResponseBase items and RSSection headers side by side.
     * Adapter positions are indexes into this list. Methods that change it without calling
     * notifyDataSetChanged leave the RecyclerView stale until refresh() or another notifying call.
     */
    private List<Object> dataList;
    /**
     * When true, un-favoriting a coupon or a store also removes that row from dataList and rebinds
     * the list.
     */
    private Boolean removeFromView = false;
    /**
     * Read only by processMobileView, which adds a "Stores", "Coupons" or "Rewards" header before
     * each non-empty group when this is true.
     */
    private Boolean usesSections = false;
    /**
     * Picks VIEW_TYPE_REWARD_EXPANDED over VIEW_TYPE_REWARD. Both codes inflate the same reward
     * layout and bind through bindRewardToView.
     */
    private Boolean isExpandedRewardView = false;
    /**
     * When false, every coupon separator is hidden. When true, only the last row's separator is
     * hidden.
     */
    private Boolean isSeparatorEnabled = true;
    /**
     * Makes local stores use the plain store row, which has the heart button, instead of the
     * reward-style row. getItemViewType and onBindViewHolder both test it.
     */
    private Boolean isForceStoreFavorites = false;
    /**
     * When true, tapping a plain store row toggles its favorite instead of opening the store
     * screen.
     */
    private Boolean isActionLocked = false;
    private Boolean isEventFromStore = false;
    /**
     * Switches coupons to the shopping layout with a Shop/Copy button. The click handler then
     * calls shoppingViewActivity, so setShoppingView must be called as well.
     */
    private Boolean isShopping = false;
    private RSShoppingViewActivity shoppingViewActivity;
    /**
     * Chosen link-in-list rows open the help screen when this is true and isLinkReward is false.
     */
    private Boolean isAskingForHelp = false;
    /**
     * Makes chat rows show the sender's image and name instead of the recipient's.
     */
    private Boolean showChatFrom = false;
    /**
     * Drawables built lazily on first use and then shared by every row that asks for them. Colors
     * are read only when each one is first built.
     */
    private GradientDrawable countBackground;
    private GradientDrawable countButtonBackground;
    private GradientDrawable countRewardBackground;
    /**
     * containerIndex value that marks the synthetic favorites container built in
     * processHighlightView. getItemViewType and bindToHighlightView test for it to pick the
     * favorites layout and the favorites inner adapter.
     */
    private static final int TOP_FAVORITES_INDEX = 99;

    TreeMap<String, ArrayList<RSResponseBase>> sectionMap = new TreeMap<>();
    ArrayList<RSSection> sections = null;
    int lastSectionPosition = 0;

    /**
     * Sent as the "parentClassSource" extra when a coupon row opens the coupon detail screen. It
     * is read at click time.
     */
    private String parentActivity;
    /**
     * Sent with coupon detail intents, where it is read at click time. Reward rows capture it into
     * a view tag at bind time, so it must be set before those rows are bound.
     */
    private RSStore parentStore;
    private RSStoreExpanded parentStoreExpanded;
    private Context context;
    private ImageLoader imageLoader;
    private RSResponseFavorite callback;
    private RSResponseMetric callbackMetric;
    /**
     * When false, toggling a coupon's favorite skips the local "update_favorite_coupon" broadcast.
     * Store toggles always broadcast.
     */
    public boolean notifyFavoriteCoupon = true;

    /**
     * Each adapter gets its own image cache on the app-wide Volley request queue. The favorite and
     * metric callbacks report back to this adapter.
     */
    public RSAdapter(Context context) {
        this.context = context;
        this.dataList = new ArrayList<>();
        RSBitmapCache cache = new RSBitmapCache();
        this.imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), cache);
        // Favorite and metric requests made by the binders and click handlers pass these objects,
        // so their results arrive at this adapter's interface methods.
        this.callback = new RSResponseFavorite(this);
        this.callbackMetric = new RSResponseMetric(this);
    }

    /**
     * Also captured into each reward row's tag at bind time, so a later change only reaches rows
     * after they are rebound.
     */
    public void setParentStore(RSStore store){
        this.parentStore = store;
    }

    /**
     * Captured by reward rows at bind time and sent as the "storeExpanded" extra to the reward
     * check screen.
     */
    public void setParentStoreExpanded(RSStoreExpanded store){
        this.parentStoreExpanded = store;
    }

    public void setParentActivity(String parentActivity) {
        this.parentActivity = parentActivity;
    }

    /**
     * These flag setters only change fields. Rows already on screen keep their old look until the
     * next notifyDataSetChanged, so flags that change layout codes must be set before data is
     * loaded.
     */
    public void setRemoveFromView(Boolean b) {
        this.removeFromView = b;
    }

    public void setUsesSections(Boolean b) {
        this.usesSections = b;
    }

    public void setIsExpandedRewardView(Boolean b) {
        this.isExpandedRewardView = b;
    }

    public void setIsSeparatorEnabled(Boolean b) {
        this.isSeparatorEnabled = b;
    }

    public void setIsActionLocked(Boolean b) {
        this.isActionLocked = b;
    }

    public void setIsForceStoreFavorites(Boolean b) {
        this.isForceStoreFavorites = b;
    }

    /**
     * Makes events use VIEW_TYPE_EVENT_STORE and its event-store layout instead of the general
     * event layout.
     */
    public void setEventIsFromStore(Boolean b) {
        this.isEventFromStore = b;
    }

    public void setIsShopping(Boolean b) {
        this.isShopping = b;
    }

    public void setIsAskingForHelp(Boolean b) { this.isAskingForHelp = b; }

    /**
     * Required whenever isShopping is true: the Shop/Copy click handler calls reloadCoupon and
     * hideSavings on this activity.
     */
    public void setShoppingView(RSShoppingViewActivity activity) {
        this.shoppingViewActivity = activity;
    }

    public void setShowChatFrom(Boolean b){
        this.showChatFrom = b;
    }


    /**
     * Scans the whole list and compares ids without regard to case. Every matching coupon is
     * updated, so duplicates all change, and each match triggers a full rebind. With no match,
     * nothing changes and no notify is sent. Each coupon in the list needs a non-null couponId,
     * because the comparison is called on it.
     */
    public void updateFavoriteCoupon(String couponId, Boolean isFavorite) {
        for (Object data: this.dataList) {
            if(RSCoupon.class.isInstance(data)) {
                RSCoupon coupon = (RSCoupon) data;
                if (coupon.couponId.equalsIgnoreCase(couponId)) {
                    coupon.isFavorite = isFavorite;
                    this.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Works like updateFavoriteCoupon but for store rows, matching on storeId and setting
     * storeFavorite. Each store in the list needs a non-null storeId.
     */
    public void updateFavoriteStore(String storeId, Boolean isFavorite) {
        for (Object data: this.dataList) {
            if(RSStore.class.isInstance(data)) {
                RSStore store = (RSStore) data;
                if (store.storeId.equalsIgnoreCase(storeId)) {
                    store.storeFavorite = isFavorite;
                    this.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Square fill in the primary color, built once and then shared as the background of every
     * reward redeem button through RewardViewHolder.
     */
    private GradientDrawable generateButtonBackground(){
        if(countButtonBackground == null) {
            this.countButtonBackground = new GradientDrawable();
            this.countButtonBackground.setColor(RSApplication.getPrimaryColorStd());
            this.countButtonBackground.setCornerRadius(0);
        }
        return this.countButtonBackground;
    }


    /**
     * White badge with a 2-pixel action-color border and 10-pixel corners. One instance backs both
     * the store coupon counts and the category store counts.
     */
    private GradientDrawable generateCountBackground(){
        if(countBackground == null) {
            countBackground = new GradientDrawable();
            countBackground.setStroke(2, RSApplication.getActionColor());
            countBackground.setColor(Color.WHITE);
            countBackground.setCornerRadius(10f);
        }
        return countBackground;
    }

    /**
     * Rounded badge in the notification color with 60-pixel corners. It is built on first call and
     * returned unchanged after that.
     */
    private GradientDrawable generateCountRewardBackground(int width){
        if(countRewardBackground == null) {
            countRewardBackground = new GradientDrawable();
            countRewardBackground.setColor(ContextCompat.getColor(this.context, R.color.menu_notification));
            countRewardBackground.setCornerRadius(60f);
        }
        return countRewardBackground;
    }

    /**
     * Maps a row to a layout code by testing its class in a fixed order. Some classes also consult
     * a flag or a field. For example, an RSStore with storeIsLocal true and non-empty storeOptions
     * gives 19 when isForceStoreFavorites is false, and 5 when it is true. Any object that matches
     * none of the tested classes keeps the starting value, VIEW_TYPE_SECTION.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_SECTION;
        if(!(RSSection.class.isInstance(this.dataList.get(position)))) {
            if (RSCoupon.class.isInstance(this.dataList.get(position))) {
                if (this.isShopping) {
                    viewType = VIEW_TYPE_COUPON_SHOPPING;
                } else {
                    viewType = VIEW_TYPE_COUPON;
                }
            } else if (RSAdvertisement.class.isInstance(this.dataList.get(position))) {
                viewType = VIEW_TYPE_ADVERTISEMENT;
            } else if (RSStore.class.isInstance(this.dataList.get(position))) {
                RSStore store = (RSStore) this.dataList.get(position);
                // This condition must stay identical to the one in onBindViewHolder. That keeps a
                // local store on a StoreRewardViewHolder, which bindStoreRewardToView casts to,
                // and other stores on a StoreViewHolder.
                if(store.storeIsLocal && !this.isForceStoreFavorites){
                    // A null or empty storeOptions selects the plain reward layout. The binder
                    // null-checks storeOptions, storeRewardCountText and storeDistance, so one
                    // bind method serves both layouts.
                    if(store.storeOptions != null && !store.storeOptions.isEmpty()){
                        viewType = VIEW_TYPE_STORE_REWARD_OPTIONS;
                    } else {
                        viewType = VIEW_TYPE_STORE_REWARD;
                    }
                } else {
                    viewType = VIEW_TYPE_STORE;
                }
            } else if (RSReward.class.isInstance(this.dataList.get(position))) {
                if (isExpandedRewardView) {
                    viewType = VIEW_TYPE_REWARD_EXPANDED;
                } else {
                    viewType = VIEW_TYPE_REWARD;
                }
            } else if (RSEvent.class.isInstance(this.dataList.get(position))) {
                if (isEventFromStore) {
                    viewType = VIEW_TYPE_EVENT_STORE;
                } else {
                    viewType = VIEW_TYPE_EVENT;
                }
            } else if (RSCategory.class.isInstance(this.dataList.get(position))) {
                viewType = VIEW_TYPE_CATEGORY;
            } else if (RSLink.class.isInstance(this.dataList.get(position))) {
                viewType = VIEW_TYPE_LINK;
            } else if (RSLinkInList.class.isInstance(this.dataList.get(position))) {
                RSLinkInList link = (RSLinkInList) this.dataList.get(position);
                // Title-only links get their own code and layout, so their holders are never
                // reused for full link rows that carry badges and click listeners.
                if(link.titleOnly){
                    viewType = VIEW_TYPE_LINK_IN_LIST_TITLE_ONLY;
                } else {
                    viewType = VIEW_TYPE_LINK_IN_LIST;
                }
            } else if (RSLocation.class.isInstance(this.dataList.get(position))) {
                    viewType = VIEW_TYPE_STORE_LOCATION;
            } else if (RSStoreHours.class.isInstance(this.dataList.get(position))) {
                viewType = VIEW_TYPE_HOUR;
            } else if (RSChat.class.isInstance(this.dataList.get(position))) {
                viewType = VIEW_TYPE_CHAT;
            } else if (RSHighlightContainer.class.isInstance(this.dataList.get(position))) {
                RSHighlightContainer container = (RSHighlightContainer) this.dataList.get(position);
                // Only the container created in processHighlightView carries this index, unless
                // server data happens to use the same value.
                if(container.containerIndex == TOP_FAVORITES_INDEX) {
                    viewType = VIEW_TYPE_HIGHLIGHT_CONTAINER_FAVORITES;
                } else {
                    viewType = VIEW_TYPE_HIGHLIGHT_CONTAINER;
                }
            }
        }
        return viewType;
    }

    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        switch (viewType) {
            case VIEW_TYPE_SECTION:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_section, parent, false);
                return new SectionHolder(view);
            case VIEW_TYPE_COUPON:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_coupon, parent, false);
                return new CouponViewHolder(view);
            case VIEW_TYPE_COUPON_SHOPPING:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_shopping, parent, false);
                return new CouponViewHolder(view);
            case VIEW_TYPE_ADVERTISEMENT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_advertisement, parent, false);
                return new AdvertisementViewHolder((view));
            case VIEW_TYPE_STORE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_store, parent, false);
                return new StoreViewHolder((view));
            case VIEW_TYPE_STORE_REWARD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_store_reward, parent, false);
                return new StoreRewardViewHolder((view));
            case VIEW_TYPE_STORE_REWARD_OPTIONS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_store_reward_options, parent, false);
                return new StoreRewardViewHolder((view));
            case VIEW_TYPE_REWARD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_reward, parent, false);
                return new RewardViewHolder((view));
            case VIEW_TYPE_REWARD_EXPANDED:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_reward, parent, false);
                return new RewardViewHolder((view));
            case VIEW_TYPE_EVENT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_event, parent, false);
                return new EventViewHolder((view));
            case VIEW_TYPE_EVENT_STORE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_event_store, parent, false);
                return new EventViewHolder((view));
            case VIEW_TYPE_CATEGORY:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_category, parent, false);
                return new CategoryViewHolder((view));
            case VIEW_TYPE_LINK:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_link, parent, false);
                return new LinkViewHolder((view));
            case VIEW_TYPE_LINK_IN_LIST:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_link_in_list, parent, false);
                return new LinkInListHolder((view));
            case VIEW_TYPE_LINK_IN_LIST_TITLE_ONLY:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_link_in_list_title, parent, false);
                return new LinkInListHolder((view));
            case VIEW_TYPE_STORE_LOCATION:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_store_location, parent, false);
                return new StoreLocationHolder((view));
            case VIEW_TYPE_HOUR:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_hour, parent, false);
                return new StoreHourHolder((view));
            case VIEW_TYPE_CHAT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_chat, parent, false);
                return new ChatViewHolder((view));
            case VIEW_TYPE_HIGHLIGHT_CONTAINER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_highlight_container, parent, false);
                return new HighlightViewHolder((view));
            case VIEW_TYPE_HIGHLIGHT_CONTAINER_FAVORITES:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_highlight_favorites_container, parent, false);
                return new HighlightViewHolder((view));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(GenericViewHolder holder, int position) {
        if(RSSection.class.isInstance(this.dataList.get(position))) {
            bindSection(holder, (RSSection) this.dataList.get(position));
        } else if(RSCoupon.class.isInstance(this.dataList.get(position))) {
            bindCouponToView(holder, (RSCoupon) this.dataList.get(position));
        } else if(RSAdvertisement.class.isInstance(this.dataList.get(position))) {
            bindAdvertisementToView(holder, (RSAdvertisement) this.dataList.get(position));
        } else if(RSStore.class.isInstance(this.dataList.get(position))) {
            RSStore store = (RSStore) this.dataList.get(position);
            // Same test as in getItemViewType: local stores that are not forced to favorites use
            // the reward-style binder, and every other store uses the plain binder.
            if(store.storeIsLocal && !this.isForceStoreFavorites){
                bindStoreRewardToView(holder, (RSStore) this.dataList.get(position));
            } else {
                bindStoreToView(holder, (RSStore) this.dataList.get(position));
            }
        } else if(RSReward.class.isInstance(this.dataList.get(position))) {
            bindRewardToView(holder, (RSReward) this.dataList.get(position));
        } else if(RSEvent.class.isInstance(this.dataList.get(position))) {
            bindEventToView(holder, (RSEvent) this.dataList.get(position));
        } else if(RSLink.class.isInstance(this.dataList.get(position))) {
            bindLinkToView(holder, (RSLink) this.dataList.get(position));
        } else if(RSCategory.class.isInstance(this.dataList.get(position))) {
            bindCategoryToView(holder, (RSCategory) this.dataList.get(position));
        } else if(RSLinkInList.class.isInstance(this.dataList.get(position))) {
            bindLinkInList(holder, (RSLinkInList) this.dataList.get(position));
        } else if(RSLocation.class.isInstance(this.dataList.get(position))) {
            bindStoreLocation(holder, (RSLocation) this.dataList.get(position));
        } else if(RSStoreHours.class.isInstance(this.dataList.get(position))) {
            bindStoreHour(holder, (RSStoreHours) this.dataList.get(position));
        } else if(RSChat.class.isInstance(this.dataList.get(position))) {
            bindToChat(holder, (RSChat) this.dataList.get(position));
        } else if(RSHighlightContainer.class.isInstance(this.dataList.get(position))){
            bindToHighlightView(holder, (RSHighlightContainer) this.dataList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 if the list were ever null, though the constructor always creates it.
        return (this.dataList == null) ? 0 : this.dataList.size();
    }

    /**
     * Does not notify the RecyclerView. processLocalMobileView uses it and notifies once at the
     * end. Other callers need refresh() or a notifying method afterwards.
     */
    public void clear() {
        this.dataList.clear();
    }

    public void clearClean() {
        this.dataList.clear();
        this.notifyDataSetChanged();
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    /**
     * Appends without notifying, so callers can add a batch and then call refresh() once.
     */
    public void addDataItem(RSResponseBase data) {
        this.dataList.add(data);
    }

    /**
     * The index must be between 0 and the current size, or List.add throws
     * IndexOutOfBoundsException. Rows from the index onward shift down by one.
     */
    public void addDataItemAtIndex(RSResponseBase data, int index) {
        this.dataList.add(index, data);
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the whole list rather than appending, then rebinds everything.
     */
    public void addData(Collection<? extends RSResponseBase> data) {
        this.dataList.clear();
        this.dataList.addAll(data);
        this.notifyDataSetChanged();
    }

    /**
     * Stores come first, then coupons, then each ad is inserted at its order. Each insert shifts
     * later rows, so an order is a position in the list as built so far. For example, with
     * [S0,S1,C0,C1,C2] and orders 1 and 4, the result is [S0,A0,S1,C0,A1,C1,C2]. advertisingOrder
     * needs an entry for every ad, and each order must lie between 0 and the current size.
     */
    public void processSearchView(RSStackedView stackedView) {
        this.dataList.clear();

        this.dataList.addAll(stackedView.stores);
        this.dataList.addAll(stackedView.coupons);
        for(int i = 0; i < stackedView.advertisements.size(); i++) {
            RSAdvertisement ad = stackedView.advertisements.get(i);
            Integer order = stackedView.advertisingOrder.get(i);
            this.dataList.add(order, ad);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Builds the highlight screen in this order: highlight containers, an optional favorites
     * carousel with its title row, then stores, coupons, rewards, events, and finally ads shifted
     * past the leading rows.
     */
    public void processHighlightView(RSHighlightStackedView stackedView) {
        this.dataList.clear();

        //Count the leading rows so ads are placed after them
        int offset = 0;
        // Each highlight container is one leading row.
        if(stackedView.highlights.size() > 0) {
            this.dataList.addAll(stackedView.highlights);
            offset = offset + stackedView.highlights.size();
        }

        // With no top favorites, neither the carousel nor the "Daily Savings" title is added, and
        // offset stays equal to the number of highlight containers.
        if(stackedView.topFavorites.size() > 0) {
            // A synthetic container, marked with TOP_FAVORITES_INDEX, so it gets the favorites
            // layout and RSHighlightFavoriteDataAdapter when bound.
            RSHighlightContainer favorites = new RSHighlightContainer();
            favorites.containerTitle = "Top Favorites";
            favorites.containerIndex = TOP_FAVORITES_INDEX;
            favorites.favorites = stackedView.topFavorites;
            RSStore more = new RSStore();
            more.storeName = "more";
            // The "more" placeholder goes onto stackedView.topFavorites itself, because the container
            // holds that same list. Running this again on the same data adds another one.
            favorites.favorites.add(more);
            this.dataList.add(favorites);

            // A title-only link row. bindLinkInList sets only its text and gives it no click
            // listener.
            RSLinkInList titleOnly = new RSLinkInList();
            titleOnly.linkTitle = "Daily Savings";
            titleOnly.titleOnly = true;
            this.dataList.add(titleOnly);
            // Counts the two rows just added: the favorites carousel and its title.
            offset = offset + 2;
        }

        this.dataList.addAll(stackedView.stores);
        this.dataList.addAll(stackedView.coupons);
        this.dataList.addAll(stackedView.rewards);
        this.dataList.addAll(stackedView.events);
        for(int i = 0; i < stackedView.advertisements.size(); i++) {
            RSAdvertisement ad = stackedView.advertisements.get(i);
            Integer order = stackedView.advertisingOrder.get(i);
            // Ad positions at or below offset are pushed past the leading rows, and later
            // positions are kept as given. For example, with one highlight container and the
            // favorites present, offset is 3: an order of 2 becomes 5, and an order of 4 stays at 4.
            if(order <= (offset)){ order = order + offset; }
            // After the shift, the order must still lie within the list's current size, or the
            // insert throws IndexOutOfBoundsException.
            this.dataList.add(order, ad);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Rebuilds the list as stores, coupons and rewards, with an optional header before each
     * non-empty group, and then inserts ads. Ad orders are raw list positions and count any
     * headers. For example, with sections on, one store and two coupons, the list is
     * [Stores,S0,Coupons,C0,C1]. An ad with order 2 lands before the Coupons header:
     * [Stores,S0,A,Coupons,C0,C1].
     */
    public void processMobileView(RSStackedView stackedView) {
        this.dataList.clear();

        if (stackedView.stores.size() > 0) {
            if (this.usesSections) {
                this.addSection("Stores");
            }
        }
        this.dataList.addAll(stackedView.stores);

        if (stackedView.coupons.size() > 0) {
            if (this.usesSections) {
                this.addSection("Coupons");
            }
        }
        this.dataList.addAll(stackedView.coupons);

        if (stackedView.rewards.size() > 0) {
            if (this.usesSections) {
                this.addSection("Rewards");
            }
        }
        this.dataList.addAll(stackedView.rewards);

        //Insert ads at their given positions
        for (int i = 0; i < stackedView.advertisements.size(); i++) {
            RSAdvertisement ad = stackedView.advertisements.get(i);
            Integer order = stackedView.advertisingOrder.get(i);
            // Unlike processHighlightView, orders are not shifted. Each one must lie between 0 and
            // the size reached so far, counting earlier ad inserts.
            this.dataList.add(order, ad);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Lists only the coupons, each under a header for its store category. A header is added the
     * first time a category is seen, so the input must already be grouped by category for every
     * coupon to sit under its own header. Categories A, B, A give [A, c1, B, c2, c3], which places
     * c3 under B.
     */
    public void processLocalMobileView(RSStackedView stackedView){
        this.clear();
        // A local map that hides the field of the same name. Only its keys are used, to record
        // which categories already have a header.
        HashMap<String, String> sectionMap = new HashMap<>();
        for (int i = 0; i < stackedView.coupons.size(); i++) {
            RSCoupon coupon = stackedView.coupons.get(i);
            if(!sectionMap.containsKey(coupon.storeCategoryName)){
                this.addSection(coupon.storeCategoryName);
                sectionMap.put(coupon.storeCategoryName, "");
            }
            this.addDataItem(coupon);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Appends a header row without notifying. A header becomes a VIEW_TYPE_SECTION row and is
     * pinned by the decoration.
     */
    public void addSection(String title){
        RSSection section = new RSSection(title);
        this.dataList.add(section);
    }

    /**
     * The title color is read at every bind, so a change to the primary color reaches headers on
     * their next rebind.
     */
    public void bindSection(GenericViewHolder holder, RSSection section){
        SectionHolder sectionHolder = (SectionHolder)holder;
        sectionHolder.sectionTitle.setText(section.text);
        sectionHolder.sectionTitle.setTextColor(RSApplication.getPrimaryColorStd());
    }

    /**
     * Selects the rewards screen as the click target for link-in-list rows. It takes priority over
     * isAskingForHelp.
     */
    private boolean isLinkReward = false;

    public void setIsLinkReward(Boolean b){
        this.isLinkReward = b;
    }

    /**
     * Title-only rows set only their text. Other rows show the badge only for a positive count, so
     * 0 or a negative count hides it. Their click opens the user rewards screen if isLinkReward is
     * set, otherwise the help screen if isAskingForHelp is set, otherwise the suggest screen.
     */
    public void bindLinkInList(GenericViewHolder holder, RSLinkInList link){
        LinkInListHolder linkHolder = (LinkInListHolder)holder;
        linkHolder.linkTitle.setText(link.linkTitle);
        if(!link.titleOnly) {
            if (link.badgeCount > 0) {
                linkHolder.linkBadge.setText(Integer.toString(link.badgeCount));
                linkHolder.linkBadge.setVisibility(View.VISIBLE);
            } else {
                linkHolder.linkBadge.setVisibility(View.GONE);
            }

            if (isLinkReward) {
                linkHolder.linkContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RSUserRewardsActivity.class);
                        ((Activity) context).startActivity(intent);
                    }
                });
            } else if (isAskingForHelp) {
                linkHolder.linkContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RSHelpActivity.class);
                        ((Activity) context).startActivity(intent);
                    }
                });
            } else {
                linkHolder.linkContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RSSuggestActivity.class);
                        ((Activity) context).startActivity(intent);
                    }
                });
            }
        }
    }

    public void bindStoreLocation(GenericViewHolder holder, RSLocation storeLocation){
        StoreLocationHolder locationHolder = (StoreLocationHolder)holder;

        // Shows the full address only when both city and state are present. For example, address
        // A, city C, state S and zip Z give "A C S, Z". Otherwise the row shows the address line
        // alone.
        if(storeLocation.locationCity != null && storeLocation.locationState != null) {
            locationHolder.locationAddress.setText(storeLocation.locationAddress + " " + storeLocation.locationCity + " " + storeLocation.locationState + ", " + storeLocation.locationZip);
        } else {
            locationHolder.locationAddress.setText(storeLocation.locationAddress);
        }

        // The duration text appears only when the location has a distance. Otherwise the view is
        // hidden, so a recycled row does not keep an old value.
        if(storeLocation.hasDistance) {
            locationHolder.locationDuration.setText(storeLocation.durationHumanReadable);
            locationHolder.locationDuration.setVisibility(View.VISIBLE);
        } else {
            locationHolder.locationDuration.setVisibility(View.GONE);
        }

        // The click handler reads the location back from the tag, so it always acts on the row's
        // current item rather than on a captured variable.
        locationHolder.locationContainer.setTag(storeLocation);

        locationHolder.locationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RSLocation location = (RSLocation) v.getTag();
                // The default label puts the location name in parentheses after the address. It is
                // replaced by the full address when city and state are present.
                String locationLabel = location.locationAddress+"("+location.locationName+")";

                if(location.locationCity != null && location.locationState != null) {
                    locationLabel = location.locationAddress + " " + location.locationCity + " " + location.locationState + ", " + location.locationZip;
                }

                String geoPrefix;
                // Coordinates are used only when both are non-zero. Otherwise the query goes out
                // with 0,0 and the label alone locates the place. For example, latitude 40.5 and
                // longitude -3.2 give "geo:40.5,-3.2?q=" followed by the encoded label.
                if(location.latitiude != 0 && location.longitude != 0) {
                    geoPrefix = "geo:" + Double.toString(location.latitiude) + "," + Double.toString(location.longitude) + "?q=";
                } else {
                    geoPrefix = "geo:0,0?q=";
                }

                // Uri.encode escapes spaces and commas in the label so that they stay inside the q
                // parameter.
                android.net.Uri gmmIntentUri = android.net.Uri.parse(geoPrefix+android.net.Uri.encode(locationLabel));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Restricts the view intent to the one maps package named here rather than letting
                // the system choose an app.
                mapIntent.setPackage("com.google.android.apps.maps");
                ((Activity) context).startActivity(mapIntent);

            }
        });
    }

    public void bindStoreHour(GenericViewHolder holder, RSStoreHours hours){
        StoreHourHolder hourHolder = (StoreHourHolder)holder;
        hourHolder.hourTitle.setText(hours.humanReadableTime);
    }

    /**
     * Each bind creates a new inner adapter and a horizontal layout manager for the nested list.
     * Only the regular containers tint their top area with the primary color. The favorites
     * carousel uses RSHighlightFavoriteDataAdapter over the container's favorites list, which
     * includes the "more" placeholder.
     */
    public void bindToHighlightView(GenericViewHolder holder, RSHighlightContainer container){
        HighlightViewHolder highlightHolder = (HighlightViewHolder) holder;
        highlightHolder.highlightTitle.setText(container.containerTitle);

        if(container.containerIndex == TOP_FAVORITES_INDEX) {
            RSHighlightFavoriteDataAdapter adapter = new RSHighlightFavoriteDataAdapter(this.context, container.favorites);
            highlightHolder.highlightContainer.setAdapter(adapter);
        } else {
            highlightHolder.highlightContainerTop.setBackgroundColor(RSApplication.getPrimaryColorStd());
            RSHighlightItemDataAdapter adapter = new RSHighlightItemDataAdapter(this.context, container.highlightObjects);
            highlightHolder.highlightContainer.setAdapter(adapter);
        }

        highlightHolder.highlightContainer.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        highlightHolder.highlightContainer.setHasFixedSize(true);
    }

    public void bindToChat(GenericViewHolder holder, RSChat chat){
        ChatViewHolder chatHolder = (ChatViewHolder)holder;
        // The current user id and the chat's fromId and toId are parsed as longs, so each must be
        // a numeric string or parsing throws NumberFormatException.
        Long uid = Long.parseLong(RSApplication.getInstance().getCurrentUserId());

        // Shows the sender's side when showChatFrom is set and the recipient's side otherwise. The
        // name becomes "You" when that side is the current user.
        if(this.showChatFrom){
            chatHolder.chatImage.setImageUrl(chat.fromImage, this.imageLoader);
            chatHolder.chatImage.setDefaultImageResId(R.drawable.no_image);
            chatHolder.chatImage.setErrorImageResId(R.drawable.no_image);

            // uid is a boxed Long and the other side is a primitive long, so == unboxes uid and
            // compares the numbers rather than references. Comparing two boxed Longs here would
            // compare identities instead.
            if(Long.parseLong(chat.fromId) == uid){
                chatHolder.chatTo.setText("You");
            } else {
                chatHolder.chatTo.setText(chat.fromName);
            }

        } else {
            chatHolder.chatImage.setImageUrl(chat.toImage, this.imageLoader);
            chatHolder.chatImage.setDefaultImageResId(R.drawable.no_image);
            chatHolder.chatImage.setErrorImageResId(R.drawable.no_image);

            long toId = Long.parseLong(chat.toId);
            if(uid == toId){
                chatHolder.chatTo.setText("You");
            } else {
                chatHolder.chatTo.setText(chat.toName);
            }

        }

        chatHolder.chatMessage.setText(chat.lastMessage);

        //Highlight unread messages
        if(!chat.fromViewedSinceModified){
            // Both branches set a typeface, so a recycled holder never keeps bold text from an
            // earlier unread chat. The base typeface for both views is taken from chatMessage.
            chatHolder.chatTo.setTypeface(chatHolder.chatMessage.getTypeface(), Typeface.BOLD);
            chatHolder.chatMessage.setTypeface(chatHolder.chatMessage.getTypeface(), Typeface.BOLD);
        } else {
            chatHolder.chatTo.setTypeface(chatHolder.chatMessage.getTypeface(), Typeface.NORMAL);
            chatHolder.chatMessage.setTypeface(chatHolder.chatMessage.getTypeface(), Typeface.NORMAL);
        }

        chatHolder.chatTime.setText(chat.timeSinceLastMessage);

        chatHolder.chatView.setTag(chat);

        chatHolder.chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RSChat source = (RSChat) v.getTag();

                Intent intent = new Intent(context, RSMessageDetailActivity.class);
                // The chat is read from the tag at click time and passed as the "chat" extra to
                // the message detail screen.
                intent.putExtra("chat", source);
                ((Activity)context).startActivity(intent);
            }
        });

    }

    /**
     * Picks the row's label and icon in priority order: trending first, then couponFormat above 0,
     * which gives an online, local or in-store code label, and otherwise "Sale". The shopping
     * layout then gets a Shop/Copy button. The regular layout gets a merchant, an image, a
     * favorite heart and a detail click. Both paths may record a local impression and set the
     * separator.
     */
    public void bindCouponToView(GenericViewHolder holder, RSCoupon coupon) {
        CouponViewHolder couponHolder = (CouponViewHolder) holder;

        Boolean saleFlag = false;
        // Reset on every bind because the trending branch changes the text color, and a recycled
        // holder would otherwise keep it.
        couponHolder.couponDefinition.setTextColor(Color.BLACK);
        if (coupon.isTrending) {
            couponHolder.couponDefinitionImage.setVisibility(View.VISIBLE);
            couponHolder.couponDefinitionImage.setColorFilter(RSApplication.getActionColor(), PorterDuff.Mode.SRC_ATOP);
            couponHolder.couponDefinitionImage.setImageResource(R.drawable.hot);
            couponHolder.couponDefinition.setText("Trending");
            couponHolder.couponDefinition.setTextColor(RSApplication.getActionColor());
        } else if (coupon.couponFormat > 0) {
            couponHolder.couponDefinitionImage.setVisibility(View.VISIBLE);
            couponHolder.couponDefinitionImage.setColorFilter(0x0FF55555, PorterDuff.Mode.SRC_ATOP);
            Boolean setOnline = false;
            // "Online Code" applies only when the online code is non-empty and the in-store code
            // is null or empty. A coupon with both codes falls through to the local or inside
            // label.
            if (coupon.couponCodeOnline != null && coupon.couponCodeOnline.length() > 0) {
                if (coupon.couponCode == null || coupon.couponCode.length() == 0) {
                    setOnline = true;
                }
            }
            if (setOnline) {
                couponHolder.couponDefinition.setText("Online Code");
                couponHolder.couponDefinitionImage.setImageResource(R.drawable.cart);
            } else {
                if (coupon.isStoreLocal) {
                    couponHolder.couponDefinition.setText("Local Coupon");
                    couponHolder.couponDefinitionImage.setImageResource(R.drawable.nearby);
                } else {
                    couponHolder.couponDefinition.setText("Coupon Inside");
                    couponHolder.couponDefinitionImage.setImageResource(R.drawable.barcode);
                }
            }
        } else {
            couponHolder.couponDefinitionImage.setVisibility(View.VISIBLE);
            couponHolder.couponDefinitionImage.setColorFilter(0x0FF55555, PorterDuff.Mode.SRC_ATOP);
            couponHolder.couponDefinitionImage.setImageResource(R.drawable.sale);
            couponHolder.couponDefinition.setText("Sale");
            // Only the plain sale branch sets this flag, and it later picks "Shop" over "Copy" for
            // the shopping button.
            saleFlag = true;
        }

        couponHolder.couponTitleText.setText(coupon.couponTitle);
        couponHolder.couponExpirationText.setText(coupon.couponExpirationDate);

        if(this.isShopping){
            couponHolder.shopButton.setTag(coupon);

            // A new outlined shape is built for each bind. setBackground exists only from API 16,
            // so older releases use setBackgroundDrawable.
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(8.0f);
            shape.setStroke(2, RSApplication.getPrimaryColorDarkStd());
            couponHolder.shopButton.setTextColor(RSApplication.getPrimaryColorDarkStd());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                couponHolder.shopButton.setBackgroundDrawable(shape);
            } else {
                couponHolder.shopButton.setBackground(shape);
            }

            if(saleFlag){
                couponHolder.shopButton.setText("Shop");
            } else {
                couponHolder.shopButton.setText("Copy");
            }
            couponHolder.shopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RSCoupon coup = (RSCoupon) v.getTag();
                    // A coupon with format 0 is reloaded in the shopping screen. Any other coupon
                    // has its code copied, and the online code is used when it is non-empty. Both
                    // paths then call hideSavings.
                    if(coup.couponFormat == 0){
                        shoppingViewActivity.reloadCoupon(coup);
                    } else {
                        String copyText = coupon.couponCode;
                        if(coupon.couponCodeOnline != null && coupon.couponCodeOnline.length() > 0){
                            copyText = coupon.couponCodeOnline;
                        }
                        ClipboardManager clipboard = (ClipboardManager) RSApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                        // Puts the code on the system clipboard as plain text labeled "coupon" and
                        // shows a long toast confirming the copy.
                        ClipData clip = ClipData.newPlainText("coupon", copyText);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(RSApplication.getInstance(), "Code Copied!", Toast.LENGTH_LONG).show();

                    }
                    shoppingViewActivity.hideSavings(v);
                }
            });

        } else {
            couponHolder.couponMerchantText.setText(coupon.storeName);
            couponHolder.couponImage.setImageUrl(coupon.couponImageURL, this.imageLoader);
            couponHolder.couponImage.setDefaultImageResId(R.drawable.no_image);
            couponHolder.couponImage.setErrorImageResId(R.drawable.no_image);

            couponHolder.favoriteButton.setTag(coupon);
            if (coupon.isFavorite) {
                couponHolder.favoriteButton.setImageResource(R.drawable.heart_filled);
            } else {
                couponHolder.favoriteButton.setImageResource(R.drawable.heart);
            }

            couponHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RSCoupon coup = (RSCoupon) v.getTag();
                    // The model is flipped before the icon and the API call, so a later rebind
                    // shows the new state whatever the request's outcome. The API results go to
                    // the callback object.
                    coup.isFavorite = !coup.isFavorite;
                    ImageButton sender = (ImageButton) v;
                    GarteFenAPI api = GarteFenAPI.getInstance();


                    if (coup.isFavorite) {
                        sender.setImageResource(R.drawable.heart_filled);
                        api.couponFavoriteAdd(coup.couponId, callback);
                    } else {
                        sender.setImageResource(R.drawable.heart);
                        api.couponFavoriteDelete(coup.couponId, callback);
                        // Rows are removed only on un-favorite, and only when removeFromView is
                        // set. The list is then rebound in full.
                        if (removeFromView) {
                            dataList.remove(coup);
                            notifyDataSetChanged();
                        }
                    }

                    // Sends the "update_favorite_coupon" action with isFavorite and couponId
                    // through LocalBroadcastManager, so only receivers in this app registered for
                    // that action get it. Any exception while sending is caught and dropped.
                    if (notifyFavoriteCoupon) {
                        try {
                            Intent intent = new Intent("update_favorite_coupon");
                            intent.putExtra("isFavorite", coup.isFavorite);
                            intent.putExtra("couponId", coupon.couponId);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        } catch (Exception e) {
                        }
                    }
                }
            });

            couponHolder.couponView.setTag(coupon);
            couponHolder.couponView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RSCoupon source = (RSCoupon) v.getTag();

                    // The coupon comes from the tag. parentStore and parentActivity are read when
                    // the row is clicked, not when it was bound.
                    Intent intent = new Intent(context, RSCouponDetailActivity.class);
                    intent.putExtra("coupon", source);
                    intent.putExtra("store", RSAdapter.this.parentStore);
                    intent.putExtra("parentClassSource", RSAdapter.this.parentActivity);
                    ((Activity) context).startActivity(intent);
                }
            });

        }

        // Sent on every bind of a local coupon, so scrolling a row out of view and back records
        // another impression.
        if(coupon.isStoreLocal) {
            GarteFenAPI api = GarteFenAPI.getInstance();
            api.recordMetric("localCouponImpression", coupon.couponId, this.callbackMetric);
        }

        // Hides the separator under the last row. indexOf finds the first element equal to this
        // coupon by a linear scan. In a list of 10 rows, the coupon at index 9 has no separator.
        if (isSeparatorEnabled) {
            if (this.dataList.indexOf(coupon) == this.dataList.size()-1) {
                couponHolder.couponSeperator.setVisibility(View.GONE);
            } else {
                couponHolder.couponSeperator.setVisibility(View.VISIBLE);
            }
        } else {
            couponHolder.couponSeperator.setVisibility(View.GONE);
        }
    }

    /**
     * numberOfCoupons is a String. It is shown as is and must be non-null. The value "0" makes the
     * badge INVISIBLE rather than GONE, so the row layout keeps its space.
     */
    public void bindStoreToView(GenericViewHolder holder, RSStore store){
        StoreViewHolder storeHolder = (StoreViewHolder)holder;

        storeHolder.storeTitleText.setText(store.storeName);
        storeHolder.storeCouponCountText.setText(store.numberOfCoupons);
        storeHolder.storeCouponCountText.setTextColor(RSApplication.getActionColor());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            storeHolder.storeCouponCountText.setBackgroundDrawable(generateCountBackground());
        } else {
            storeHolder.storeCouponCountText.setBackground(generateCountBackground());
        }

        if(store.numberOfCoupons.equalsIgnoreCase("0")){
            storeHolder.storeCouponCountText.setVisibility(View.INVISIBLE);
        } else {
            storeHolder.storeCouponCountText.setVisibility(View.VISIBLE);
        }

        storeHolder.storeImage.setImageUrl(store.storeThumbImageURL, this.imageLoader);
        storeHolder.favoriteButton.setTag(store);
        if(store.storeFavorite){
            storeHolder.favoriteButton.setImageResource(R.drawable.heart_filled);
        } else {
            storeHolder.favoriteButton.setImageResource(R.drawable.heart);
        }

        // Heart taps go through onStoreFavorite, which updates the model, the icon, the API and
        // the broadcast together.
        storeHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RSStore store = (RSStore)v.getTag();
                ImageButton sender = (ImageButton) v;
                onStoreFavorite(store, sender);
            }
        });

        // Both the store and its heart button are tagged on the row, so the locked-mode row click
        // can toggle the favorite and update the same button's icon.
        storeHolder.storeView.setTag(R.id.tag_one, store);
        storeHolder.storeView.setTag(R.id.tag_two, storeHolder.favoriteButton);

        if (!this.isActionLocked){
            //If store is local, open store expanded
            storeHolder.storeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RSStore store = (RSStore)v.getTag(R.id.tag_one);
                    Intent i;
                    if(store.storeIsLocal) {
                        i = new Intent(context, RSStoreExpandedActivity.class);
                    } else {
                        i = new Intent(context, RSStoreActivity.class);
                    }
                    i.putExtra("store", store);
                    ((Activity) context).startActivity(i);
                }
            });
        } else {
            // In locked mode, tapping anywhere on the row behaves like tapping the heart.
            storeHolder.storeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RSStore store = (RSStore)v.getTag(R.id.tag_one);
                    ImageButton sender = (ImageButton) v.getTag(R.id.tag_two);
                    onStoreFavorite(store, sender);
                }
            });
        }

        // Recorded on every bind of a local store, as with coupons.
        if(store.storeIsLocal) {
            GarteFenAPI api = GarteFenAPI.getInstance();
            api.recordMetric("localStoreImpression", store.storeId, this.callbackMetric);
        }
    }

    /**
     * Shared by the heart button and locked row taps. It flips storeFavorite, swaps the icon and
     * sends an add or delete request. Un-favoriting may also remove the row. The broadcast is
     * always sent, unlike the coupon one, and it uses the same action as coupons but carries
     * storeId instead of couponId. An exception while sending is logged.
     */
    private void onStoreFavorite(RSStore store, ImageButton sender){
        store.storeFavorite = !store.storeFavorite;
        GarteFenAPI api = GarteFenAPI.getInstance();

        if(store.storeFavorite){
            sender.setImageResource(R.drawable.heart_filled);
            api.storeFavoriteAdd(store.storeId, callback);
        } else {
            sender.setImageResource(R.drawable.heart);
            api.storeFavoriteDelete(store.storeId, callback);
            if(removeFromView){
                dataList.remove(store);
                notifyDataSetChanged();
            }
        }

        try {
            Intent intent = new Intent("update_favorite_coupon");
            intent.putExtra("isFavorite", store.storeFavorite);
            intent.putExtra("storeId", store.storeId);
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        } catch (Exception e) {
            Log.v("Exception: ", e.toString());
        }
    }


    public void bindLinkToView(GenericViewHolder holder, RSLink link){
        LinkViewHolder linkHolder = (LinkViewHolder)holder;

        // The type arrives as text, sometimes with a ".0" suffix. For example "3.0" becomes "3"
        // and parses to 3. Non-numeric text throws NumberFormatException. A type that matches no
        // case sets no text or icon.
        int socialType = Integer.parseInt(link.storeLinkType.replace(".0", ""));
        switch (socialType){
            case RSLink.LINK_FACEBOOK:
                linkHolder.linkText.setText(R.string.link_facebook);
                linkHolder.linkImage.setImageResource(R.drawable.facebook);
                break;
            case RSLink.LINK_TWITTER:
                linkHolder.linkText.setText(R.string.link_twitter);
                linkHolder.linkImage.setImageResource(R.drawable.twitter);
                break;
            case RSLink.LINK_YELP:
                linkHolder.linkText.setText(R.string.link_yelp);
                linkHolder.linkImage.setImageResource(R.drawable.yelp);
                break;
            case RSLink.LINK_FOURSQUARE:
                linkHolder.linkText.setText(R.string.link_foursquare);
                linkHolder.linkImage.setImageResource(R.drawable.foursquare);
                break;
            case RSLink.LINK_INSTAGRAM:
                linkHolder.linkText.setText(R.string.link_instagram);
                linkHolder.linkImage.setImageResource(R.drawable.instagram);
                break;
            case RSLink.LINK_SNAPCHAT:
                linkHolder.linkText.setText(R.string.link_snapchat);
                linkHolder.linkImage.setImageResource(R.drawable.snapchat);
                break;
            default:
                break;
        }

        linkHolder.linkView.setTag(link);
        linkHolder.linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RSLink source = (RSLink) v.getTag();
                GarteFenAPI api = GarteFenAPI.getInstance();
                // Records an "openSocial" metric keyed by the link URL, then opens the URL with a
                // view intent so the system picks a handler.
                api.recordMetric("openSocial", source.storeLinkURL, callbackMetric);
                ((Activity)context).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(source.storeLinkURL)));
            }
        });

    }


    /**
     * Binds both reward-style store layouts. Views present in only one layout are null-checked.
     * The numeric getter decides whether the reward badge shows, and the text field fills it. For
     * example, a count of 2 shows "2" on the white-on-red badge, and 0 hides it.
     */
    public void bindStoreRewardToView(GenericViewHolder holder, RSStore store){
        StoreRewardViewHolder storeHolder = (StoreRewardViewHolder)holder;

        storeHolder.storeTitleText.setText(store.storeName);
        storeHolder.storeCategory.setText(store.storeCategoryName);
        storeHolder.storeImage.setImageUrl(store.storeThumbImageURL, this.imageLoader);

        if(storeHolder.storeRewardCountText != null) {
            if (store.getNumberOfUserRewards() > 0) {
                storeHolder.storeRewardCountText.setText(store.numberOfUserRewards);
                storeHolder.storeRewardCountText.setTextColor(Color.WHITE);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    storeHolder.storeRewardCountText.setBackgroundDrawable(generateCountRewardBackground(storeHolder.storeRewardCountText.getWidth()));
                } else {
                    storeHolder.storeRewardCountText.setBackground(generateCountRewardBackground(storeHolder.storeRewardCountText.getWidth()));
                }

                storeHolder.storeRewardCountText.setVisibility(View.VISIBLE);
            } else {
                storeHolder.storeRewardCountText.setVisibility(View.GONE);
            }
        }

        // When the layout has a distance view, it shows the duration only if the store has a
        // distance and is hidden otherwise, so recycled rows do not keep stale text.
        if(storeHolder.storeDistance != null && store.hasDistance) {
            storeHolder.storeDistance.setText(store.durationHumanReadable);
            storeHolder.storeDistance.setVisibility(View.VISIBLE);
        } else if(storeHolder.storeDistance != null) {
            storeHolder.storeDistance.setVisibility(View.GONE);
        }

        if(storeHolder.storeOptions != null){
            storeHolder.storeOptions.setText(store.storeOptions);
        }

        storeHolder.storeImage.setImageUrl(store.storeThumbImageURL, this.imageLoader);
        storeHolder.storeView.setTag(R.id.tag_one, store);

        // Opens the expanded store screen for local stores and the regular store screen otherwise,
        // passing the store as the "store" extra.
        storeHolder.storeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RSStore store = (RSStore)v.getTag(R.id.tag_one);
                Activity activity = (Activity) context;
                if(store.storeIsLocal) {
                    Intent i = new Intent(context, RSStoreExpandedActivity.class);
                    i.putExtra("store", store);
                    activity.startActivity(i);
                } else {
                    Intent i = new Intent(context, RSStoreActivity.class);
                    i.putExtra("store", store);
                    activity.startActivity(i);
                }
            }
        });

        if(store.storeIsLocal) {
            GarteFenAPI api = GarteFenAPI.getInstance();
            api.recordMetric("localStoreImpression", store.storeId, this.callbackMetric);
        }
    }

    /**
     * Shows the ad image, title and description, plus a "Weekly Circular" tag only when
     * isPromotion is true. A null isPromotion counts as false. Each bind records an
     * "advertisingImpression" metric keyed by adId.
     */
    public void bindAdvertisementToView(GenericViewHolder holder, RSAdvertisement ad){
        AdvertisementViewHolder adHolder = (AdvertisementViewHolder)holder;

        adHolder.advertisementImage.setImageUrl(ad.adImageURL, this.imageLoader);
        adHolder.advertisingTitle.setText(ad.adTitle);
        adHolder.advertisingDescription.setText(ad.adDescription);

        if(ad.isPromotion != null && ad.isPromotion){
            adHolder.adDefinitionContainer.setVisibility(View.VISIBLE);
            adHolder.adDefinition.setText("Weekly Circular");
            adHolder.adDefinitionImage.setImageResource(R.drawable.circular);
        } else {
            adHolder.adDefinitionContainer.setVisibility(View.GONE);
        }

        adHolder.advertisingView.setTag(ad);
        adHolder.advertisingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RSAdvertisement advertisement = (RSAdvertisement) v.getTag();
                // Ads without a record link do nothing when tapped. Otherwise a click metric is
                // recorded with the link before navigating.
                if(advertisement.adRecordLink != null && !advertisement.adRecordLink.isEmpty()){
                    Activity ctx = (Activity)context;
                    GarteFenAPI api = GarteFenAPI.getInstance();
                    api.recordMetric("advertisingClick", advertisement.adRecordLink, callbackMetric);

                    // Links containing the prefix tested here open in the in-app web view with the
                    // ad title as page title. All other links go to the system through a view
                    // intent.
                    if(advertisement.adRecordLink.contains("https://ads.example")){
                        Intent i = new Intent(context, RSWebViewActivity.class);
                        i.putExtra("webURL", advertisement.adRecordLink);
                        i.putExtra("pageTitle", advertisement.adTitle);
                        ctx.startActivity(i);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisement.adRecordLink));
                        ctx.startActivity(intent);
                    }
                }
            }
        });

        GarteFenAPI api = GarteFenAPI.getInstance();
        api.recordMetric("advertisingImpression", ad.adId, this.callbackMetric);
    }

    public void bindCategoryToView(GenericViewHolder holder, RSCategory category) {
        CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;

        // Category names are shown with each word capitalized, so an empty name would make
        // upperCaseAllFirst throw.
        categoryHolder.categoryTitleText.setText(upperCaseAllFirst(category.categoryName));
        categoryHolder.storeCountText.setText(category.numberOfStores);
        categoryHolder.storeCountText.setTextColor(RSApplication.getActionColor());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            categoryHolder.storeCountText.setBackgroundDrawable(generateCountBackground());
        } else {
            categoryHolder.storeCountText.setBackground(generateCountBackground());
        }

        // Like the store count, numberOfStores is text. "0" hides the badge but keeps its space.
        if(category.numberOfStores.equalsIgnoreCase("0")){
            categoryHolder.storeCountText.setVisibility(View.INVISIBLE);
        } else {
            categoryHolder.storeCountText.setVisibility(View.VISIBLE);
        }

        categoryHolder.categoryView.setTag(category);
        categoryHolder.categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RSCategory category = (RSCategory) v.getTag();
                Intent i = new Intent(context, RSCategoryActivity.class);
                i.putExtra("category", category);
                ((Activity) context).startActivity(i);
            }
        });
    }

    /**
     * All three status views are hidden first, then exactly one is shown: the tinted check image
     * if redeemed, the redeem button if redeemable, or else the point count. For example, 250
     * points on a reward that is neither redeemed nor redeemable shows "250".
     */
    public void bindRewardToView(GenericViewHolder holder, RSReward reward){
        RewardViewHolder rewardHolder = (RewardViewHolder)holder;

        rewardHolder.rewardTitle.setText(reward.rewardTitle);

        rewardHolder.rewardRedeemButton.setVisibility(View.GONE);
        rewardHolder.rewardCount.setVisibility(View.GONE);
        rewardHolder.rewardImage.setVisibility(View.GONE);

        if(reward.userRewardRedeemed){
            rewardHolder.rewardImage.setColorFilter(RSApplication.getPrimaryColorStd());
            rewardHolder.rewardImage.setVisibility(View.VISIBLE);
        } else if(reward.rewardCanBeRedeemed){
            rewardHolder.rewardRedeemButton.setVisibility(View.VISIBLE);
        } else {
            rewardHolder.rewardCount.setText(Integer.toString(reward.rewardPoints));
            rewardHolder.rewardCount.setVisibility(View.VISIBLE);
        }

        // The reward, its title and button views, and both parent stores are stored as tags at
        // bind time. The click handler therefore uses the values that were current when the row
        // was bound.
        rewardHolder.rewardView.setTag(R.id.tag_one, reward);
        rewardHolder.rewardView.setTag(R.id.tag_two, rewardHolder.rewardTitle);
        rewardHolder.rewardView.setTag(R.id.tag_three, rewardHolder.rewardRedeemButton);
        rewardHolder.rewardView.setTag(R.id.tag_four, this.parentStore);
        rewardHolder.rewardView.setTag(R.id.tag_five, this.parentStoreExpanded);

        rewardHolder.rewardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add the shared element to the scene.

                RSReward reward = (RSReward)v.getTag(R.id.tag_one);
                TextView rTitle = (TextView) v.getTag(R.id.tag_two);
                Button rButton = (Button) v.getTag(R.id.tag_three);
                RSStore tempStore = (RSStore) v.getTag(R.id.tag_four);
                RSStoreExpanded tempStoreExpanded = (RSStoreExpanded) v.getTag(R.id.tag_five);

                Intent intent = new Intent(context, RSRewardCheckActivity.class);
                intent.putExtra("reward", reward);
                intent.putExtra("store", tempStore);
                intent.putExtra("storeExpanded", tempStoreExpanded);

                Pair<View, String> p1 = Pair.create((View)rButton, "reward_item_button");
                Pair<View, String> p2 = Pair.create((View)rTitle, "reward_item_title");
                // Only the title takes part in the shared-element transition. The reward check
                // screen must give its title view the same transition name for the animation to
                // connect.
                Pair<View, String>[] pairs = new Pair[]{p2};

                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(((Activity)context), pairs);
                ((Activity) context).startActivity(intent, options.toBundle());
            }
        });

    }

    /**
     * Binds both event layouts. The location view is null-checked, so a layout without it still
     * binds. The image fallbacks are set once in the holder.
     */
    public void bindEventToView(GenericViewHolder holder, RSEvent event){
        EventViewHolder eventHolder = (EventViewHolder)holder;

        eventHolder.eventTitle.setText(event.eventTitle);
        eventHolder.eventTime.setText(event.eventTime);
        if(eventHolder.eventLocation != null) {
            eventHolder.eventLocation.setText(event.eventLocationTitle);
        }

        eventHolder.eventImage.setImageUrl(event.eventStoreImageURL, this.imageLoader);
        eventHolder.eventView.setTag(event);
        eventHolder.eventView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RSEvent source = (RSEvent) v.getTag();

                Intent intent = new Intent(context, RSEventActivity.class);
                intent.putExtra("event", source);
                ((Activity) context).startActivity(intent);
            }
        });

        // Local-event impressions are recorded only when eventSource is "0" or "0.0". eventSource
        // must be non-null.
        if(event.eventSource.equalsIgnoreCase("0") || event.eventSource.equalsIgnoreCase("0.0"))
        {
            GarteFenAPI api = GarteFenAPI.getInstance();
            api.recordMetric("localEventImpression", event.eventId, this.callbackMetric);
        }

    }

    /**
     * Uppercases the first character and every character that follows whitespace, and leaves all
     * other characters as they are. "home & garden" becomes "Home & Garden", and "hOME" becomes
     * "HOME". An empty string throws ArrayIndexOutOfBoundsException, and null throws
     * NullPointerException.
     */
    public static String upperCaseAllFirst(String value) {

        // Convert String to char array.
        char[] array = value.toCharArray();
        // Modify first Character to Upper Case.
        array[0] = Character.toUpperCase(array[0]);

        // Iterate Through Every Character.
        for (int i = 1; i < array.length; i++) {
            if (Character.isWhitespace(array[i - 1])) {
                // Uppercase first Character after Whitespace.
                array[i] = Character.toUpperCase(array[i]);
            }
        }
        // Return string.
        return new String(array);
    }

    /**
     * Common base type so that one adapter can hold every row holder. Each bind method downcasts
     * to the concrete holder chosen for the position's code.
     */
    public class GenericViewHolder extends RecyclerView.ViewHolder {

        public GenericViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Tells PinnedSectionDecoration that only section headers stick to the top while scrolling.
     */
    @Override
    public boolean isPinnedViewType(int viewType) {
        return viewType == VIEW_TYPE_SECTION;
    }

    public class SectionHolder extends GenericViewHolder {
        public TextView sectionTitle;
        public FrameLayout sectionView;

        public SectionHolder(View v) {
            super(v);
            sectionTitle = v.findViewById(R.id.sectionTitle);
            sectionView = v.findViewById(R.id.sectionView);
        }
    }

    public class StoreHourHolder extends GenericViewHolder {
        public TextView hourTitle;
        public LinearLayout hourContainer;

        public StoreHourHolder(View v) {
            super(v);
            hourContainer = v.findViewById(R.id.hourView);
            hourTitle = v.findViewById(R.id.hourTitle);
        }
    }

    public class StoreLocationHolder extends GenericViewHolder {
        public LinearLayout locationContainer;
        public TextView locationDuration;
        public TextView locationAddress;

        public StoreLocationHolder(View v) {
            super(v);
            locationContainer = v.findViewById(R.id.locationContainer);
            locationAddress = v.findViewById(R.id.locationAddress);
            locationDuration = v.findViewById(R.id.locationDuration);
        }
    }

    public class LinkInListHolder extends GenericViewHolder {
        public TextView linkTitle;
        public TextView linkBadge;
        public FrameLayout linkContainer;

        public LinkInListHolder(View v) {
            super(v);
            linkContainer = v.findViewById(R.id.link_container);
            linkTitle = v.findViewById(R.id.link_title);
            linkBadge = v.findViewById(R.id.link_badge);
        }
    }


    /**
     * highlightContainer is the nested horizontal list. highlightContainerTop is the area tinted
     * with the primary color for regular containers.
     */
    public class HighlightViewHolder extends GenericViewHolder {
        TextView highlightTitle;
        LinearLayout highlightContainerTop;
        RecyclerView highlightContainer;

        public HighlightViewHolder(View v) {
            super(v);
            highlightTitle = v.findViewById(R.id.containerTitle);
            highlightContainer = v.findViewById(R.id.highlight_items);
            highlightContainerTop = v.findViewById(R.id.highlightContainer);
        }
    }

    public class ChatViewHolder extends GenericViewHolder {
        RSNetworkImageView chatImage;
        TextView chatTo;
        TextView chatMessage;
        TextView chatTime;
        FrameLayout chatView;

        public ChatViewHolder(View v) {
            super(v);
            chatImage = v.findViewById(R.id.chatImage);
            chatTo = v.findViewById(R.id.chatTo);
            chatMessage = v.findViewById(R.id.chatMessage);
            chatTime = v.findViewById(R.id.chatTime);
            chatView = v.findViewById(R.id.chatView);
        }
    }

    public class EventViewHolder extends GenericViewHolder {
        public RSNetworkImageView eventImage;
        public TextView eventTitle;
        public TextView eventTime;
        public TextView eventLocation;
        public FrameLayout eventView;

        /**
         * Placeholder and error images are set once here, so binds only need to set the URL.
         */
        public EventViewHolder(View v) {
            super(v);
            eventImage = v.findViewById(R.id.eventImage);
            eventImage.setDefaultImageResId(R.drawable.no_image);
            eventImage.setErrorImageResId(R.drawable.no_image);
            eventTitle = v.findViewById(R.id.eventTitle);
            eventTime = v.findViewById(R.id.eventTime);
            eventLocation = v.findViewById(R.id.eventLocation);
            eventView = v.findViewById(R.id.eventView);
        }
    }

    public class RewardViewHolder extends GenericViewHolder {
        public RSNetworkImageView rewardImage;
        public TextView rewardTitle;
        public TextView rewardCount;
        public Button rewardRedeemButton;
        public FrameLayout rewardView;

        /**
         * Every redeem button shares the single drawable from generateButtonBackground, so
         * changing it changes all of them.
         */
        public RewardViewHolder(View v) {
            super(v);
            rewardImage = v.findViewById(R.id.reward_image);
            rewardImage.setDefaultImageResId(R.drawable.checked);
            rewardImage.setErrorImageResId(R.drawable.checked);
            rewardView = v.findViewById(R.id.reward_view);
            rewardTitle = v.findViewById(R.id.reward_title);
            rewardCount = v.findViewById(R.id.reward_count);
            rewardRedeemButton = v.findViewById(R.id.redeem_button);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                rewardRedeemButton.setBackgroundDrawable(generateButtonBackground());
            } else {
                rewardRedeemButton.setBackground(generateButtonBackground());
            }
        }
    }

    public class CategoryViewHolder extends GenericViewHolder {
        TextView categoryTitleText;
        TextView storeCountText;
        LinearLayout categoryView;

        public CategoryViewHolder(View v) {
            super(v);
            categoryTitleText = v.findViewById(R.id.categoryTitle);
            storeCountText = v.findViewById(R.id.storeCount);
            categoryView = v.findViewById(R.id.categoryView);
        }
    }

    public class AdvertisementViewHolder extends GenericViewHolder {
        FrameLayout advertisingView;
        NetworkImageView advertisementImage;
        TextView advertisingTitle;
        TextView advertisingDescription;
        LinearLayout adDefinitionContainer;
        TextView adDefinition;
        ImageView adDefinitionImage;

        public AdvertisementViewHolder(View v) {
            super(v);
            advertisingView = v.findViewById(R.id.advertisingView);
            advertisementImage = v.findViewById(R.id.adImage);
            advertisingTitle = v.findViewById(R.id.adTitle);
            advertisingDescription = v.findViewById(R.id.adDescription);
            adDefinitionContainer = v.findViewById(R.id.adDefinitionContainer);
            adDefinition = v.findViewById(R.id.adDefinition);
            adDefinitionImage = v.findViewById(R.id.adDefinitionImage);
        }
    }

    public class StoreRewardViewHolder extends GenericViewHolder {
        RSNetworkImageView storeImage;
        TextView storeTitleText;
        TextView storeCategory;
        TextView storeRewardCountText;
        TextView storeOptions;
        LinearLayout storeView;
        TextView storeDistance;

        public StoreRewardViewHolder(View v) {
            super(v);
            storeImage = v.findViewById(R.id.storeImage);
            storeImage.setDefaultImageResId(R.drawable.no_image);
            storeImage.setErrorImageResId(R.drawable.no_image);
            storeTitleText = v.findViewById(R.id.storeTitle);
            storeCategory = v.findViewById(R.id.storeCategory);
            storeOptions = v.findViewById(R.id.storeOptions);
            storeRewardCountText = v.findViewById(R.id.userRewardCount);
            storeView = v.findViewById(R.id.storeView);
            storeDistance = v.findViewById(R.id.storeDistance);
        }
    }

    public class StoreViewHolder extends GenericViewHolder {
        RSNetworkImageView storeImage;
        TextView storeTitleText;
        TextView storeCouponCountText;
        TextView storeLocalDescription;
        ImageView favoriteButton;
        LinearLayout storeView;

        /**
         * The favorite view is cast to ImageButton when it is found, and the click handlers cast
         * it again. The layout view must therefore be an ImageButton.
         */
        public StoreViewHolder(View v) {
            super(v);
            storeImage = v.findViewById(R.id.storeImage);
            storeImage.setDefaultImageResId(R.drawable.no_image);
            storeImage.setErrorImageResId(R.drawable.no_image);
            storeTitleText = v.findViewById(R.id.storeTitle);
            storeCouponCountText = v.findViewById(R.id.couponCount);
            favoriteButton = (ImageButton) v.findViewById(R.id.favoriteButton);
            storeView = v.findViewById(R.id.storeView);
        }
    }


    public class LinkViewHolder extends GenericViewHolder {
        ImageView linkImage;
        TextView linkText;
        LinearLayout linkView;

        public LinkViewHolder(View v) {
            super(v);
            linkImage = v.findViewById(R.id.linkImage);
            linkText = v.findViewById(R.id.linkTitle);
            linkView = v.findViewById(R.id.linkView);
        }
    }


    public class CouponViewHolder extends GenericViewHolder{
        RSNetworkImageView couponImage;
        TextView couponTitleText;
        TextView couponExpirationText;
        TextView couponMerchantText;
        TextView couponDefinition;
        TextView couponReward;
        TextView couponDistance;
        ImageButton favoriteButton;
        FrameLayout couponView;
        FrameLayout couponSeperator;
        ImageView couponDefinitionImage;
        Button shopButton;


        /**
         * The shopping and regular coupon layouts supply different subsets of these ids.
         * findViewById returns null for an id not in the inflated layout, so the binder only
         * touches the fields of the mode it is in.
         */
        public CouponViewHolder(View v) {
            super(v);
            couponImage = v.findViewById(R.id.couponImage);
            couponTitleText = v.findViewById(R.id.couponTitle);
            couponExpirationText = v.findViewById(R.id.couponExpiration);
            couponMerchantText = v.findViewById(R.id.couponMerchant);
            favoriteButton = v.findViewById(R.id.favoriteButton);
            couponView = v.findViewById(R.id.couponView);
            couponDefinition = v.findViewById(R.id.couponDefinition);
            couponDefinitionImage = v.findViewById(R.id.couponDefinitionImage);
            couponSeperator = v.findViewById(R.id.coupon_seperator);
            couponReward = v.findViewById(R.id.couponReward);
            couponDistance = v.findViewById(R.id.couponDistance);
            shopButton = v.findViewById(R.id.shopButton);
        }
    }

    /**
     * Favorite API results arrive here and are not acted on. The row's model and icon were already
     * changed before each request was sent.
     */
    @Override
    public void onFavoriteCallback(RSStackedView favorites) {

    }

    @Override
    public void onAPIErrorCallback(String errorMessage) {
    }

    @Override
    public void onFavoriteStoreAddCallback(Boolean success) {
    }

    @Override
    public void onFavoriteStoreDeleteCallback(Boolean success) {
    }

    @Override
    public void onFavoriteCouponAddCallback(Boolean success) {

    }

    @Override
    public void onFavoriteCouponDeleteCallback(Boolean success) {

    }

    /**
     * Metric results are received and ignored. Binding and navigation never wait for them.
     */
    @Override
    public void onMetricRecordCallback(Boolean success) {
    }
}
