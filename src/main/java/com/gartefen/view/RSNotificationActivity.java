/*
 * Opens from a notification or a link, fetches what it points to and forwards the user to the
 * matching screen. onCreate reads the intent extras and either applies a referral link or requests
 * notification content. The answers arrive in onReferralCallback or onCouponsCallback.
 * onCouponsCallback closes this screen first and then opens one target, chosen by a fixed priority
 * over the returned stores, coupons, events, advertisements, message, external link and check-in.
 * A refresh spinner shows while the request is pending, and onAPIErrorCallback closes the screen
 * with a warning.
 */
package com.gartefen.view;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartefen.R;
import com.gartefen.adapters.RSAdapter;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSAdvertisement;
import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSEvent;
import com.gartefen.api.model.RSReferral;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.response.RSResponseCoupon;
import com.gartefen.api.response.RSResponseCouponI;
import com.gartefen.api.response.RSResponseMetric;
import com.gartefen.api.response.RSResponseMetricI;
import com.gartefen.api.response.RSResponseReferral;
import com.gartefen.api.response.RSResponseReferralI;

public class RSNotificationActivity extends RSBaseActivity  implements RSResponseCouponI, SwipeRefreshLayout.OnRefreshListener, RSResponseMetricI, RSResponseReferralI {

    /** Intent constants */
    public static final String NOTIFICATION_TYPE = "notificationType";
    public static final String NOTIFICATION_TYPE_ID = "notificationTypeId";
    public static final String INTENT_PAGE_TITLE = "notificationTitle";
    public static final String INTENT_PAGE_BODY = "notificationBody";
    /**
     * Compared case-insensitively with notificationType; on a match, a returned store opens the
     * mood screen instead of a store page.
     */
    public static final String NOTIFICATION_TYPE_MOOD = "700";
    public static final String INTENT_REFERRAL = "referral";

    /** Local UI */
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView mListView;
    private RSAdapter adapter;
    private ProgressBar initialLoad;
    private TextView userMessage;

    /** Intent variables */
    private String notificationType;
    private String notificationTypeId;
    private String notificationTitle;
    private String notificationBody;
    private String referral;

    private RSResponseCoupon callback;
    private RSStackedView mobileView;
    private RSResponseMetric callbackMetric;

    @Override
    public void onRefresh() {
        // When a stacked view is held, the adapter redraws from it without a request; otherwise
        // the content is fetched again with the same type and id as in onCreate.
        if (mobileView != null) {
            adapter.processMobileView(mobileView);
        } else {
            GarteFenAPI.getInstance().getNotificationContent(notificationType, notificationTypeId, callback);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rs_activity_notification);

        Intent intent = getIntent();
        // The type and id select the content to fetch; a link (INTENT_REFERRAL) is applied instead.
        notificationType = intent.getStringExtra(NOTIFICATION_TYPE);
        notificationTypeId = intent.getStringExtra(NOTIFICATION_TYPE_ID);
        notificationTitle = intent.getStringExtra(INTENT_PAGE_TITLE);
        notificationBody = intent.getStringExtra(INTENT_PAGE_BODY);
        referral = intent.getStringExtra(INTENT_REFERRAL);
        // Both callbacks wrap this activity, so the answers come back to the methods below.
        callback = new RSResponseCoupon(this);
        callbackMetric = new RSResponseMetric(this);

        initialLoad = findViewById(R.id.inital_load_store_detail);
        // Tinting is best effort; a failure leaves the default colour.
        try {
            initialLoad.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(),
                    PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {}

        setupToolbar(notificationTitle);

        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(RSApplication.getPrimaryColorStd(),
                RSApplication.getPrimaryColorStd());

        userMessage = findViewById(R.id.userMessage);
        // The body line is shown only for a non-empty string; otherwise the view keeps the
        // visibility set in the layout.
        if (notificationBody != null && notificationBody.length() > 0) {
            userMessage.setText(notificationBody);
            userMessage.setVisibility(View.VISIBLE);
        }

        adapter = new RSAdapter(this);
        adapter.setIsExpandedRewardView(true);

        mListView = findViewById(R.id.hotDealsListView);
        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setAdapter(adapter);
        mListView.setNestedScrollingEnabled(false);
        mListView.setHasFixedSize(false);

        // A referral takes precedence: when one is present, the type and id are not used for the
        // first request.
        if (referral != null) {
            GarteFenAPI.getInstance().applyLink(referral, new RSResponseReferral(this));
        } else {
            GarteFenAPI.getInstance().getNotificationContent(notificationType, notificationTypeId, callback);
        }
        // Only onAPIErrorCallback turns this off; on success the screen closes, so the spinner
        // needs no reset.
        refreshLayout.setRefreshing(true);

        // Keeps the soft keyboard hidden when this window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onCouponsCallback(RSStackedView input) {
        // The screen closes before the target opens. Only the first item of the first non-empty
        // category is used, in the order stores, coupons, events, advertisements, then message,
        // external link and check-in. Example: an answer with no stores and two coupons opens only
        // the first coupon.
        this.onBackPressed();
        if (input.stores.size() > 0) {
            RSStore store = input.stores.get(0);
            if (NOTIFICATION_TYPE_MOOD.equalsIgnoreCase(notificationType)) {
                Intent intent = new Intent(this, RSMoodAddActivity.class);
                intent.putExtra("store", store);
                startActivity(intent);
            } else {
                // Local stores go to the expanded page, which also receives any check-in; other
                // stores go to the plain store page.
                if (store.storeIsLocal) {
                    Intent intent = new Intent(this, RSStoreExpandedActivity.class);
                    intent.putExtra("store", store);
                    if (input.checkin != null) {
                        intent.putExtra("checkin", input.checkin);
                    }
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, RSStoreActivity.class);
                    intent.putExtra("store", store);
                    startActivity(intent);
                }
            }
        } else if (input.coupons.size() > 0) {
            RSCoupon coupon = input.coupons.get(0);
            Intent intent = new Intent(this, RSCouponDetailActivity.class);
            intent.putExtra("coupon", coupon);
            startActivity(intent);
        } else if (input.events.size() > 0) {
            RSEvent event = input.events.get(0);
            Intent intent = new Intent(this, RSEventActivity.class);
            intent.putExtra("event", event);
            if (input.checkin != null) {
                intent.putExtra("checkin", input.checkin);
            }
            startActivity(intent);
        } else if (input.advertisements.size() > 0) {
            RSAdvertisement advertisement = input.advertisements.get(0);
            // The click is recorded before anything opens, even when the link is null or empty, in
            // which case nothing opens.
            GarteFenAPI.getInstance().recordMetric("advertisingClick", advertisement.adRecordLink, callbackMetric);

            if (advertisement.adRecordLink != null && !advertisement.adRecordLink.isEmpty()) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(advertisement.adRecordLink));
                startActivity(intent);
            }
        } else if (input.message != null) {
            Intent i = new Intent(getApplicationContext(), RSMessageDetailActivity.class);
            i.putExtra("chat", input.message);
            startActivity(i);
        } else if (input.externalLink != null) {
            Intent i = new Intent(getApplicationContext(), RSNotificationLinkActivity.class);
            // The link page starts as a MAIN/LAUNCHER intent carrying the URL and this screen's
            // title.
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.putExtra(RSNotificationLinkActivity.INTENT_WEB_URL, input.externalLink);
            i.putExtra(RSNotificationLinkActivity.INTENT_WEB_PAGE_TITLE, notificationTitle);
            startActivity(i);
        } else if (input.checkin != null) {
            if (input.checkin.hasNewReward) {
                RSApplication.getInstance().toastSuccess(RSApplication.getInstance().getToastActivity(), input.checkin.answerMessage);
            } else {
                RSApplication.getInstance().toastWarning(RSApplication.getInstance().getToastActivity(), input.checkin.answerMessage);
            }
        }
    }

    /**
     * A link's answer is routed like notification content: its first store or coupon opens, or
     * else its redeemURL; a redeem message is shown as well.
     */
    @Override
    public void onReferralCallback(RSReferral answer) {
        // Only stores, coupons and redeemURL are copied; the other fields keep whatever a new
        // RSStackedView starts with.
        RSStackedView view = new RSStackedView();
        view.stores = answer.stores;
        view.coupons = answer.coupons;
        view.externalLink = answer.redeemURL;
        onCouponsCallback(view);
        // The redeem message is shown after routing, alongside whatever screen opened.
        if (answer.redeemUserMessage != null) {
            RSApplication.getInstance().toastSuccess(RSApplication.getInstance().getToastActivity(), answer.redeemUserMessage);
        }
    }

    @Override
    public void onAPIErrorCallback(String errorMsg) {
        initialLoad.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        // The screen closes, and the warning is shown with this activity as its context.
        this.onBackPressed();
        RSApplication.getInstance().toastWarning(this, errorMsg);
    }

    /**
     * The remaining callbacks belong to the implemented interfaces; this screen does nothing with
     * them, including the metric result from an advertisement click.
     */
    @Override
    public void onCouponForStoreCallback(RSStackedView input) {

    }

    @Override
    public void onCouponDetailCallback(RSCoupon coupon) {

    }

    @Override
    public void onMetricRecordCallback(Boolean success) {

    }

    @Override
    public void onShareURLCallback(String URL) {

    }

    @Override
    public void onAddCouponCallback(Boolean couponAdded) {

    }

}
