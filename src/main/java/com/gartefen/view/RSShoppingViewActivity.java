/*
 * Shows a coupon's online shop page in an embedded web view with back and forward buttons, plus a
 * bottom sheet that lists the same store's coupons on request. onCreate reads the "coupon" extra,
 * loads its couponOnlineURL, and installs a web client. The client's page start and finish events
 * lock the page, show the loading bar, and recompute the navigation buttons. loadSavings opens the
 * sheet and asks the shared API for the store's coupons. The RSResponseCouponI callbacks then hide
 * the sheet spinner and fill the adapter. The adapter is handed this activity, and reloadCoupon
 * can switch the page to another coupon.
 */
package com.gartefen.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.gartefen.R;
import com.gartefen.adapters.RSAdapter;
import com.gartefen.api.RSBitmapCache;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.response.RSResponseCoupon;
import com.gartefen.api.response.RSResponseCouponI;
import com.gartefen.util.RSNestedWebView;

public class RSShoppingViewActivity extends RSBaseActivity implements RSResponseCouponI {

    /**
     * Wraps this activity as the listener, so store-coupon results come back to
     * onCouponForStoreCallback or onAPIErrorCallback.
     */
    private RSResponseCoupon callback;
    private GarteFenAPI api;

    private RSAdapter adapter;

    private RSCoupon coupon;

    private LinearLayout bottomSheet;
    private BottomSheetBehavior bottomSheetBehavior;

    private FrameLayout modalDialog;
    private RecyclerView mListView;
    private ProgressBar mProgressView;

    private ProgressBar couponLoading;

    private AppCompatImageButton forwardButton;
    private AppCompatImageButton backbutton;

    private RSNestedWebView mWebview;

    private ImageLoader imageLoader;

    /**
     * When true, back presses skip web history and leave the activity; only forceBackPress sets it
     * and nothing resets it.
     */
    private Boolean forceBack = false;

    /**
     * Back handling runs in a fixed order: an expanded sheet is hidden first, then web history is
     * walked, and only then does the activity close. For example, with the sheet hidden and two
     * pages visited, the first back press returns to the earlier page.
     */
    @Override
    public void onBackPressed() {

        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {

            hideSavings(null);

        }else {
            if (mWebview.canGoBack() && !forceBack) {
                mWebview.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Sets the flag before delegating, so web history is bypassed; if the sheet is expanded, this
     * call only hides it and the next back press leaves.
     */
    public void forceBackPress(){
        forceBack = true;
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rsshopping_view);

        // The extra is required: storeName is read from it on the next line and its URL and
        // storeId are used later.
        coupon = getIntent().getParcelableExtra("coupon");

        setupToolbar(coupon.storeName);

        RSBitmapCache cache = new RSBitmapCache();
        // Image loader on the shared request queue with its own bitmap cache, used below for the
        // affiliate logo.
        imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), cache);

        mProgressView = findViewById(R.id.couponLoadingBar);
        // Any exception while tinting the bar's drawables is swallowed, leaving the default
        // colours.
        try {
            mProgressView.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.action_color_shopping), PorterDuff.Mode.MULTIPLY);
            mProgressView.getProgressDrawable().setColorFilter(getResources().getColor(R.color.action_color_shopping), PorterDuff.Mode.MULTIPLY);
        }catch (Exception ex){

        }

        FloatingActionButton fab = findViewById(R.id.fab);
        if(fab != null){
            fab.setVisibility(View.GONE);
        }

        mWebview = findViewById(R.id.webViewGeneric);

        mWebview.setWebViewClient(new WebViewClient());

        WebSettings webSettings = mWebview.getSettings();
        // Pages run with scripts and DOM storage, and pinch zoom works through the built-in
        // controls while the on-screen zoom buttons stay hidden.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url){
                showProgress(false);

                if(mWebview.canGoForward()){
                    forwardButton.setColorFilter(getResources().getColor(R.color.action_color_shopping));
                }else{
                    forwardButton.setColorFilter(getResources().getColor(R.color.seperator));
                }

                forwardButton.setEnabled(mWebview.canGoForward());

                if(mWebview.canGoBack()){
                    backbutton.setColorFilter(getResources().getColor(R.color.action_color_shopping));
                }else{
                    backbutton.setColorFilter(getResources().getColor(R.color.seperator));
                }

                backbutton.setEnabled(mWebview.canGoBack());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // Paired with onPageFinished: the page stays locked and the bar shown until the
                // load ends.
                showProgress(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The error description is shown as a toast through the application context.
                Toast.makeText(RSApplication.getInstance(), description, Toast.LENGTH_SHORT).show();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning false lets the web view load web links itself. Any other scheme, such
                // as "tel:" or "mailto:", is handed to the system as a view intent.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }

                // Otherwise allow the OS to handle it
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }catch(Exception ex){
                    // Links that no app can open are ignored.
                }
                // True stops the web view from trying the non-web URL, even when no app could open
                // it.
                return true;
            }

        });
        // Loads the coupon page at once; the buttons set up below start disabled until the first
        // page finishes.
        mWebview.loadUrl(coupon.couponOnlineURL);

        backbutton = findViewById(R.id.backButton);
        backbutton.setImageTintMode(PorterDuff.Mode.SRC_ATOP);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(mWebview.canGoBack()){
                mWebview.goBack();
            }
            }
        });

        forwardButton = findViewById(R.id.forwardButton);
        forwardButton.setImageTintMode(PorterDuff.Mode.SRC_ATOP);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mWebview.canGoForward()){
                    mWebview.goForward();
                }
            }
        });

        // Both buttons start disabled and grey because there is no history yet.
        forwardButton.setEnabled(false);
        forwardButton.setColorFilter(getResources().getColor(R.color.seperator));
        backbutton.setEnabled(false);
        backbutton.setColorFilter(getResources().getColor(R.color.seperator));

        modalDialog = findViewById(R.id.modal_dialog);
        bottomSheet = findViewById(R.id.bottom_sheet);

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Hideable is required for the hidden state that the sheet starts in and that hideSavings
        // sets.
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
               // Dragging snaps the sheet back open; the modal backdrop follows its visibility
               if(newState == BottomSheetBehavior.STATE_DRAGGING) {
                   // Because drags are pushed back to expanded, in this code the sheet leaves that
                   // state only through hideSavings.
                   bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
               } else if(newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                   modalDialog.setVisibility(View.GONE);
               }else {
                   modalDialog.setVisibility(View.VISIBLE);
               }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // The sheet starts out of sight; loadSavings opens it.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        AppCompatImageButton priceButton = findViewById(R.id.priceButton);
        priceButton.setColorFilter(getResources().getColor(R.color.action_color_shopping));
        priceButton.setImageTintMode(PorterDuff.Mode.SRC_ATOP);

        AppCompatButton priceLabel = findViewById(R.id.priceLabel);
        priceLabel.setTextColor(getResources().getColor(R.color.action_color_shopping));

        final TextView topOfWalletLabelView = findViewById(R.id.topOfWalletLabel);
        RSNetworkImageView topOfWalletImageView = findViewById(R.id.topOfWalletImage);

        String activityLogo = RSApplication.getInstance().getCurrentAffiliate().applicationLogo;

        String topOfWallet = RSApplication.getInstance().getCurrentAffiliate().topOfWallet;

        // Local stores use the affiliate's local header text instead of the general one.
        if(coupon.isStoreLocal){
            topOfWallet = RSApplication.getInstance().getCurrentAffiliate().topOfWalletLocal;
        }

        // The logo and the label are each hidden when their value is null or empty.
        if (activityLogo != null && !activityLogo.isEmpty()){
            topOfWalletImageView.setVisibility(View.VISIBLE);
            topOfWalletImageView.setImageUrl(activityLogo, imageLoader);
        }else{
            topOfWalletImageView.setVisibility(View.GONE);
        }

        if (topOfWallet != null && !topOfWallet.isEmpty()){
            topOfWalletLabelView.setVisibility(View.VISIBLE);
            topOfWalletLabelView.setText(topOfWallet);
        }else {
            topOfWalletLabelView.setVisibility(View.GONE);
        }

        couponLoading = findViewById(R.id.coupon_loading);
        try {
            couponLoading.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP);
        }catch (Exception e){}

        callback = new RSResponseCoupon(this);

        api = GarteFenAPI.getInstance();

        adapter = new RSAdapter(this);
        // The adapter is put in shopping mode and given a reference to this activity.
        adapter.setIsShopping(true);
        adapter.setShoppingView(this);

        mListView = findViewById(R.id.availableCoupons);
        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setAdapter(adapter);
        mListView.setNestedScrollingEnabled(true);
        mListView.setHasFixedSize(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Also changes which store loadSavings queries. The new page is added to web history, so back
     * returns to the previous coupon's page.
     */
    public void reloadCoupon(RSCoupon coupon){
        this.coupon = coupon;
        mWebview.loadUrl(coupon.couponOnlineURL);
    }

    /**
     * Each call expands the sheet and sends a fresh request; the spinner stays visible until the
     * success or the error callback hides it.
     */
    public void loadSavings(View v){

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        couponLoading.setVisibility(View.VISIBLE);
        api.getStoreCoupons(coupon.storeId, callback);
        couponLoading.setVisibility(View.VISIBLE);
    }

    /**
     * The View argument is ignored, and onBackPressed passes null.
     */
    public void hideSavings(View v){
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Shows or hides the page loading indicator and locks the web view while loading.
     */
    public void showProgress(final boolean show) {

        // The page start and finish events call this in pairs, so the page is disabled for exactly
        // one load.
        mWebview.setClickable(!show);
        mWebview.setEnabled(!show);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The interface's other callbacks need no action on this screen.
     */
    @Override
    public void onCouponsCallback(RSStackedView couponStack) {

    }


    @Override
    public void onCouponForStoreCallback(RSStackedView couponStack) {
        couponLoading.setVisibility(View.GONE);
        if(couponStack.coupons.size() == 0){
            adapter.clearClean();
        }else{
            adapter.processMobileView(couponStack);
        }
    }

    @Override
    public void onAddCouponCallback(Boolean success) {

    }

    @Override
    public void onAPIErrorCallback(String error) {
        couponLoading.setVisibility(View.GONE);
        Toast.makeText(RSApplication.getInstance(), error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onShareURLCallback(String s) {

    }

    @Override
    public void onCouponDetailCallback(RSCoupon coupon) {

    }
}
