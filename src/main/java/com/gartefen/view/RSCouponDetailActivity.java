/*
 * Shows the detail screen for one coupon passed in the launching intent, along with an optional
 * parent store. onCreate only reads the extras and binds views, and onPostCreate fills those views
 * from the coupon's fields and starts the image and store-location requests. A shared counter,
 * loadCount, tracks async work in flight: starting a request raises it, and the image, location,
 * share and error callbacks lower it; the progress bar stays visible while it is above zero. User
 * actions (favorite, share, print, shop online, barcode) either call the singleton API or start
 * other activities. Favorite changes are also broadcast locally.
 */
package com.gartefen.view;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.gartefen.R;
import com.gartefen.adapters.RSAdapter;
import com.gartefen.api.RSBitmapCache;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSLocation;
import com.gartefen.api.model.RSShare;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.response.RSResponseFavorite;
import com.gartefen.api.response.RSResponseFavoriteI;
import com.gartefen.api.response.RSResponseImage;
import com.gartefen.api.response.RSResponseImageI;
import com.gartefen.api.response.RSResponseLocation;
import com.gartefen.api.response.RSResponseLocationI;
import com.gartefen.api.response.RSResponseShare;
import com.gartefen.api.response.RSResponseShareI;
import com.gartefen.util.photoview.PhotoView;

import java.util.ArrayList;

/**
 * Implements the four response interfaces so that each response wrapper built with this activity
 * can call back into it when its request finishes.
 */
public class RSCouponDetailActivity extends RSBaseActivity implements RSResponseFavoriteI, RSResponseShareI, RSResponseImageI, RSResponseLocationI {
    /**
     * The class's own name, handed to the list adapter in onPostCreate as its parent activity.
     */
    private final static String PARENT_ACTIVITY = "com.gartefen.view.RSCouponDetailActivity";
    /**
     * Response wrappers created in onCreate around this activity and passed to the matching API
     * calls; their results come back through the callback methods at the end of the class.
     */
    RSResponseFavorite callback;
    RSResponseShare callbackShare;
    RSResponseLocation callbackLocation;
    private ImageLoader imageLoader;
    private RSResponseImage callbackImage;
    private PhotoView couponImage;

    private RSCoupon coupon;
    private RSStore parentStore;

    private TextView couponTitle;
    private TextView couponExpiration;
    private TextView couponLimitation;

    private LinearLayout couponFunctionContainer;
    private LinearLayout couponFavoriteContainer;
    private LinearLayout couponShareContainer;
    private LinearLayout couponPrintContainer;

    private FrameLayout redeemCodeContainer;
    private TextView redeemCodeLabel;
    private ImageView barcodeImage;

    private FrameLayout joinRewardProgramContainer;
    private TextView joinRewardProgramLabel;

    private ImageView favoriteButton;
    private LinearLayout couponContainer;

    private FrameLayout onlineCodeContainer;
    private TextView onlineCodeLabel;

    private FrameLayout storeMoreContainer;
    private TextView storeMoreLabel;

    private LinearLayout isSaleContainer;
    private LinearLayout isOnlineContainer;

    private RecyclerView nearbyLocations;
    private TextView nearbyLocationLabel;

    private RSAdapter adapter;

    private LinearLayout nearbyLocationContainer;

    private FrameLayout shopOnlineContainer;
    private AppCompatButton shopOnlineButton;

    private ScrollView scrollView;

    private ProgressBar loadingbar;

    private LinearLayout topOfWalletContainer;
    private TextView topOfWalletLabel;
    private RSNetworkImageView topOfWalletImage;

    private WebView mWebview;

    /**
     * Call once for each async request started, so the progress bar shows until the matching
     * callback runs.
     */
    private void addToLoadCount() {
        loadCount++;
        checkLoadCount();
    }

    /**
     * Call once from each completion or error callback; it must pair with an earlier
     * addToLoadCount, or the bar visibility drifts.
     */
    private void removeFromLoadCount() {
        loadCount--;
        checkLoadCount();
    }

    /**
     * Only an exact zero hides the bar; any other value, including a negative count, leaves it
     * visible.
     */
    private void checkLoadCount() {
        if (loadCount == 0) {
            loadingbar.setVisibility(View.GONE);
        } else {
            loadingbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Number of async loads still pending; it starts at zero, so the checkLoadCount call in
     * onPostCreate hides the bar until the first request begins.
     */
    private int loadCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each activity instance gets its own in-memory bitmap cache on the app-wide request queue,
        // so images are not shared with other screens through this loader.
        RSBitmapCache memCache = new RSBitmapCache();
        this.imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), memCache);
        // Image and location wrappers hold this activity, so completeImageLoad and
        // onLocationCallback run on it.
        this.callbackImage = new RSResponseImage(this);
        this.callbackLocation = new RSResponseLocation(this);

        setContentView(R.layout.rs_activity_coupon_detail);

        Intent intent = getIntent();
        // The coupon extra must be present, because its fields are read from here on without null
        // checks; the store extra may be absent and is only used by getParentActivityIntent.
        RSCoupon coupon_intent = intent.getParcelableExtra("coupon");
        RSStore store_intent = intent.getParcelableExtra("store");

        this.parentStore = store_intent;
        this.coupon = coupon_intent;
        this.callback = new RSResponseFavorite(this);
        this.callbackShare = new RSResponseShare(this);

        // The toolbar title is the coupon's store name, not the coupon title.
        setupToolbar(coupon.storeName);

        shopOnlineContainer = findViewById(R.id.shopOnlineContainer);
        shopOnlineButton = findViewById(R.id.shopOnlineButton);
        isOnlineContainer = findViewById(R.id.isOnlineContainer);
        onlineCodeLabel = findViewById(R.id.onlineCodeLabel);
        onlineCodeContainer = findViewById(R.id.onlineCodeContainer);

        // Builds a rounded outline in the primary dark color for the shop button, with text in the
        // same color, so the button reads as outlined rather than filled.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(8);
        gradientDrawable.setStroke(3, RSApplication.getPrimaryColorDarkStd());
        shopOnlineButton.setTextColor(RSApplication.getPrimaryColorDarkStd());
        // setBackground only exists from Jelly Bean on, so older devices use the deprecated
        // setter.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            shopOnlineButton.setBackgroundDrawable(gradientDrawable);
        } else {
            shopOnlineButton.setBackground(gradientDrawable);
        }

        scrollView = findViewById(R.id.scrollView);

        shopOnlineContainer.setBackgroundColor(Color.WHITE);

        barcodeImage = findViewById(R.id.barcodeImage);

        loadingbar = findViewById(R.id.couponLoadingBar);

        topOfWalletContainer = findViewById(R.id.topOfWalletContainer);
        topOfWalletLabel = findViewById(R.id.topOfWalletLabel);
        topOfWalletImage = findViewById(R.id.topOfWalletImage);

        couponContainer = findViewById(R.id.couponContainer);

        couponImage = findViewById(R.id.couponImage);

        isSaleContainer = findViewById(R.id.isSaleContainer);

        couponTitle = findViewById(R.id.couponTitle);
        couponExpiration = findViewById(R.id.couponExpiration);
        couponLimitation = findViewById(R.id.couponLimitation);

        redeemCodeContainer = findViewById(R.id.redeemCodeContainer);
        redeemCodeLabel = findViewById(R.id.redeemCodeLabel);

        joinRewardProgramContainer = findViewById(R.id.joinRewardProgramContainer);
        joinRewardProgramLabel = findViewById(R.id.joinRewardProgramLabel);

        storeMoreContainer = findViewById(R.id.storeMoreContainer);
        storeMoreLabel = findViewById(R.id.storeMoreLabel);

        nearbyLocationLabel = findViewById(R.id.nearbyLocationLabel);
        nearbyLocations = findViewById(R.id.nearbyLocations);
        nearbyLocationContainer = findViewById(R.id.nearbyLocationContainer);

        couponFunctionContainer = findViewById(R.id.couponFunctionContainer);

        couponPrintContainer = findViewById(R.id.couponPrintContainer);
        // print() only works on Lollipop and newer, so the print control is hidden below that.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            couponPrintContainer.setVisibility(View.GONE);
        }

        couponFavoriteContainer = findViewById(R.id.couponFavoriteContainer);
        couponShareContainer = findViewById(R.id.couponShareContainer);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle state) {
        super.onPostCreate(state);

        // The adapter is built here instead of in onCreate; it is used without sections and later
        // receives the store locations in onLocationCallback.
        this.adapter = new RSAdapter(this);
        adapter.setParentActivity(PARENT_ACTIVITY);
        adapter.setUsesSections(false);

        // Nested scrolling is off so the list moves with the outer ScrollView. The size is not
        // fixed because rows arrive later from the location request.
        nearbyLocations.setLayoutManager(new LinearLayoutManager(RSApplication.getInstance().getContext(), LinearLayoutManager.VERTICAL, false));
        nearbyLocations.setItemAnimator(new DefaultItemAnimator());
        nearbyLocations.setAdapter(adapter);
        nearbyLocations.setNestedScrollingEnabled(false);
        nearbyLocations.setHasFixedSize(false);

        // Keeps the soft keyboard hidden when this screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // loadCount is still zero here, so this hides the bar before any request starts.
        checkLoadCount();

        String top_wallet_logo = RSApplication.getInstance().getCurrentAffiliate().applicationLogo;
        String top_wallet_text = RSApplication.getInstance().getCurrentAffiliate().topOfWallet;

        // Local stores swap in the affiliate's local top-of-wallet text, while the logo stays the
        // same.
        if (coupon.isStoreLocal) {
            top_wallet_text = RSApplication.getInstance().getCurrentAffiliate().topOfWalletLocal;
        }

        // Populate Top of Wallet
        if (top_wallet_logo != null && !top_wallet_logo.isEmpty()) {
            // The logo load is counted; completeImageLoad decrements it with tag
            // "topOfWalletImage".
            topOfWalletImage.setVisibility(View.VISIBLE);
            topOfWalletImage.setImageUrl(top_wallet_logo, imageLoader, "topOfWalletImage", callbackImage);
            addToLoadCount();
        } else {
            topOfWalletImage.setVisibility(View.GONE);
        }
        if (top_wallet_text != null && !top_wallet_text.isEmpty()) {
            topOfWalletLabel.setVisibility(View.VISIBLE);
            topOfWalletLabel.setText(top_wallet_text);
        } else {
            topOfWalletLabel.setVisibility(View.GONE);
        }

        // Coupon Image
        // Always prefer the original image if available
        String couponImageURL = coupon.couponOriginalImageURL;
        // Only null triggers the fallback, so an empty original URL is used as it is.
        if (couponImageURL == null) {
            couponImageURL = coupon.couponImageURL;
        }
        if (couponImageURL != null) {
            couponImage.setVisibility(View.VISIBLE);
            couponImage.setImageUrl(couponImageURL, imageLoader, "couponImage", callbackImage);
            // Counted because completeImageLoad decrements once for the "couponImage" tag.
            addToLoadCount();
        } else {
            couponImage.setVisibility(View.GONE);
        }

        // Coupon Title and Expiration
        couponTitle.setText(coupon.couponTitle);

        // A non-empty expiration is shown in a fixed opaque ARGB color; null or empty hides the
        // line.
        if (coupon.couponExpirationDate != null && coupon.couponExpirationDate.length() > 0) {
            couponExpiration.setText(coupon.couponExpirationDate);
            couponExpiration.setTextColor(0xFFF44336);
            couponExpiration.setVisibility(View.VISIBLE);
        } else {
            couponExpiration.setVisibility(View.GONE);
        }

        if (coupon.couponLimitation != null && !coupon.couponLimitation.isEmpty()) {
            couponLimitation.setVisibility(View.VISIBLE);
            couponLimitation.setText("Limitations: " + coupon.couponLimitation);
            // Limitations longer than 120 characters become tappable and open RSMoreTextActivity
            // with the full text; shorter ones are shown plainly with no click handler.
            if (coupon.couponLimitation.length() > 120) {
                couponLimitation.setClickable(true);
                couponLimitation.setEllipsize(TextUtils.TruncateAt.END);
                couponLimitation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), RSMoreTextActivity.class);
                        intent.putExtra("moreTitle", "Limitations");
                        intent.putExtra("moreDescription", coupon.couponLimitation);
                        startActivity(intent);
                    }
                });
            }
        } else {
            couponLimitation.setVisibility(View.GONE);
        }

        // Shop Online
        if (coupon.canShopOnline) {
            shopOnlineContainer.setVisibility(View.VISIBLE);
            ViewCompat.setElevation(shopOnlineContainer, 24f);
            shopOnlineButton.setText(coupon.shopOnlineTitle);
        } else {
            shopOnlineContainer.setVisibility(View.GONE);
        }

        // Every code-related view is hidden first, so only the branches below can reveal them,
        // whatever the layout's defaults are.
        isOnlineContainer.setVisibility(View.GONE);
        onlineCodeLabel.setVisibility(View.GONE);
        redeemCodeContainer.setVisibility(View.GONE);
        redeemCodeLabel.setVisibility(View.GONE);
        barcodeImage.setVisibility(View.GONE);
        isSaleContainer.setVisibility(View.GONE);
        onlineCodeContainer.setVisibility(View.GONE);

        // Redeem Code Options
        if (coupon.couponFormat == 0) {
            isSaleContainer.setVisibility(View.VISIBLE);
        } else {
            Boolean shouldShowCouponOnline = false;
            Boolean shouldShowRedeem = false;

            // The online code is displayed here and is also copied to the clipboard by shopOnline.
            if (coupon.couponCodeOnline != null && coupon.couponCodeOnline.length() > 0) {
                onlineCodeLabel.setText(coupon.couponCodeOnline);
                onlineCodeLabel.setVisibility(View.VISIBLE);
                onlineCodeContainer.setVisibility(View.VISIBLE);
                shouldShowCouponOnline = true;
            }
            if (coupon.couponCode != null && coupon.couponCode.length() > 0) {
                redeemCodeLabel.setText(coupon.couponCode);
                redeemCodeLabel.setVisibility(View.VISIBLE);

                // For local stores the code stays hidden behind a "Redeem Now!" button that reuses
                // the shop-online container, whatever canShopOnline set above. Tapping it reveals
                // the code, hides the button and records a couponRedeemed metric for the coupon.
                if (coupon.isStoreLocal) {
                    redeemCodeContainer.setVisibility(View.GONE);
                    shopOnlineContainer.setVisibility(View.VISIBLE);
                    shopOnlineButton.setText("Redeem Now!");
                    // This listener replaces any click handling the button had, so in this case
                    // the button no longer leads to the shopping screen.
                    shopOnlineButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            redeemCodeContainer.setVisibility(View.VISIBLE);
                            shopOnlineContainer.setVisibility(View.GONE);
                            GarteFenAPI.getInstance().recordMetric("couponRedeemed", coupon.couponId, null);
                        }
                    });
                } else {
                    redeemCodeContainer.setVisibility(View.VISIBLE);
                    redeemCodeLabel.setText(coupon.couponCode);
                    redeemCodeLabel.setVisibility(View.VISIBLE);

                    // The barcode icon shows only when a barcode URL is present, and tapping the
                    // code container then opens it full screen through showBarcode.
                    if (coupon.couponBarcodeImageURL != null && !coupon.couponBarcodeImageURL.isEmpty()) {
                        barcodeImage.setVisibility(View.VISIBLE);
                        redeemCodeContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showBarcode(null);
                            }
                        });
                    }
                }
                shouldShowRedeem = true;
            }
            if (shouldShowCouponOnline && !shouldShowRedeem) {
                isOnlineContainer.setVisibility(View.VISIBLE);
            }
        }

        // Store More Offers
        if (coupon.storeCoupons > 1) {// there is more than 1 coupon for this store so display store more drawer
            storeMoreContainer.setVisibility(View.VISIBLE);
            storeMoreLabel.setText("More " + coupon.storeName + " offers");

            // The coupon is stored as the view's tag, and the listener reads it back and builds a
            // minimal RSStore with only id, name and thumbnail for RSStoreActivity.
            storeMoreContainer.setTag(coupon);
            storeMoreContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RSCoupon coupon = (RSCoupon) view.getTag();
                    RSStore store = new RSStore();
                    store.storeId = coupon.storeId;
                    store.storeName = coupon.storeName;
                    store.storeThumbImageURL = coupon.storeImageURL;

                    Intent intent = new Intent(RSApplication.getInstance().getContext(), RSStoreActivity.class);
                    intent.putExtra("store", store);
                    startActivity(intent);
                }
            });
        } else {
            storeMoreContainer.setVisibility(View.GONE);
        }

        // Join Reward Program
        if (coupon.isStoreLocal) {
            joinRewardProgramContainer.setVisibility(View.VISIBLE);
            TextView rewardTitle = findViewById(R.id.reward_title);
            joinRewardProgramLabel.setText("Visit " + coupon.storeName);

            joinRewardProgramContainer.setTag(coupon);
            joinRewardProgramContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RSCoupon coupon = (RSCoupon) view.getTag();
                    RSStore store = new RSStore();
                    store.storeId = coupon.storeId;
                    store.storeName = coupon.storeName;
                    store.storeThumbImageURL = coupon.storeImageURL;

                    Intent intent = new Intent(RSApplication.getInstance().getContext(), RSStoreExpandedActivity.class);
                    intent.putExtra("store", store);
                    startActivity(intent);
                }
            });
        } else {
            joinRewardProgramContainer.setVisibility(View.GONE);
        }

        favoriteButton = findViewById(R.id.favoriteButton);

        // The heart icon starts from the coupon's favorite flag as received in the intent.
        if (coupon.isFavorite) {
            favoriteButton.setImageResource(R.drawable.heart_filled);
        } else {
            favoriteButton.setImageResource(R.drawable.heart);
        }
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite(null);
            }
        });

        // The store-location request is counted; onLocationCallback or onAPIErrorCallback releases
        // it.
        GarteFenAPI.getInstance().getStoreLocations(this.callbackLocation, coupon.storeId);
        addToLoadCount();
    }

    /**
     * The view argument is unused, so code calls this with null; the barcode URL is passed on to
     * RSBarcodeActivity.
     */
    public void showBarcode(View v) {
        Intent intent = new Intent(this, RSBarcodeActivity.class);
        intent.putExtra("barcode", coupon.couponBarcodeImageURL);
        startActivity(intent);
    }

    /**
     * The local flag flips first and the icon follows it at once. The add or delete request is
     * sent without counting a load, and its callbacks here are empty, so the server result never
     * changes the icon. The argument is unused.
     */
    public void toggleFavorite(View v) {
        coupon.isFavorite = !coupon.isFavorite;

        GarteFenAPI api = GarteFenAPI.getInstance();

        if (coupon.isFavorite) {
            favoriteButton.setImageResource(R.drawable.heart_filled);
            api.couponFavoriteAdd(coupon.couponId, this.callback);
        } else {
            favoriteButton.setImageResource(R.drawable.heart);
            api.couponFavoriteDelete(coupon.couponId, this.callback);
        }

        // Broadcasts the new state and coupon id under "update_favorite_coupon" so other screens
        // can update their copies. Any exception from sending is swallowed, so the toggle itself
        // still stands.
        try {
            Intent intent = new Intent("update_favorite_coupon");
            intent.putExtra("isFavorite", coupon.isFavorite);
            intent.putExtra("couponId", coupon.couponId);
            LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(intent);
        } catch (Exception ignore){
        }
    }

    /**
     * If the coupon has an online code, it is copied to the clipboard with a toast before the
     * shopping screen opens; the shopping screen opens in either case.
     */
    public void shopOnline(View v) {
        if (coupon.couponCodeOnline != null && coupon.couponCodeOnline.length() > 0) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("coupon", coupon.couponCodeOnline);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(RSApplication.getInstance(), "Code Copied!", Toast.LENGTH_LONG).show();
        }
        Intent intent = new Intent(this, RSShoppingViewActivity.class);
        intent.putExtra("coupon", coupon);
        startActivity(intent);
    }

    @Override
    public void completeImageLoad(Bitmap bmp, String tag) {
        if (tag.equalsIgnoreCase("couponImage")) {
            float availableWidth = couponContainer.getMeasuredWidth() - 40;
            float width_scale = availableWidth / bmp.getWidth();
            float scaledHeight = bmp.getHeight() * width_scale;
            ViewGroup.LayoutParams params = couponImage.getLayoutParams();
            params.height = Math.round(scaledHeight);
            params.width = Math.round(availableWidth);
            couponImage.setLayoutParams(params);

            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(600);
            couponImage.startAnimation(animation);
        }
        removeFromLoadCount();
    }

    @Override
    public Intent getParentActivityIntent() {
        String className = getIntent().getStringExtra("parentClassSource");
        Intent intent = null;
        try {
            intent = new Intent(this, Class.forName(className));
            if (parentStore != null) {
                intent.putExtra("store", this.parentStore);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * On Lollipop and newer, a WebView from the layout is set up once and loads the
     * server-generated coupon page. When the page finishes it is printed and the field is cleared.
     * While a page is still loading the field is non-null, so further taps only show the toast and
     * start no second load.
     */
    public void print(View v) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Toast.makeText(RSApplication.getInstance(), "Printing...", Toast.LENGTH_LONG).show();

            if (mWebview == null) {
                mWebview = findViewById(R.id.webView);

                mWebview.setWebViewClient(new WebViewClient());

                WebSettings webSettings = mWebview.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setDisplayZoomControls(false);

                // This client replaces the plain one set just above. Returning false keeps
                // redirects inside the WebView, so onPageFinished fires for the page that is
                // finally loaded.
                mWebview.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        createWebPrintJob(view);
                        mWebview = null;
                    }
                });

                String url = GarteFenAPI.getInstance().generateCouponURL(coupon.couponId);
                mWebview.loadUrl(url);
            }
        } else {
            Toast.makeText(RSApplication.getInstance(), "Cannot print on this version of Android", Toast.LENGTH_LONG).show();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createWebPrintJob(WebView webView) {
        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
        String jobName = coupon.couponTitle + " - " + coupon.storeName;
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }

    /**
     * The share request is counted, and onShareCallback releases it before building the send
     * intent.
     */
    public void shareCoupon(View v) {
        Toast.makeText(RSApplication.getInstance(), R.string.share_generating, Toast.LENGTH_SHORT).show();
        GarteFenAPI.getInstance().shareCoupon(this.coupon.couponId, this.callbackShare);
        addToLoadCount();
    }

    @Override
    public void onShareCallback(RSShare share) {
        removeFromLoadCount();
        if (share != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, coupon.couponTitle + "\n" + share.shareMessage + "\n" + share.shareURL);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } else { // error
            Toast.makeText(RSApplication.getInstance(), R.string.share_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFavoriteCallback(RSStackedView item) {

    }

    @Override
    public void onFavoriteCouponAddCallback(Boolean isFavorite) {

    }

    @Override
    public void onFavoriteCouponDeleteCallback(Boolean isFavorite) {

    }

    @Override
    public void onFavoriteStoreAddCallback(Boolean isFavorite) {

    }

    @Override
    public void onFavoriteStoreDeleteCallback(Boolean isFavorite) {

    }

    @Override
    public void onLocationCallback(ArrayList<RSLocation> locations) {// could be multiple locations got back
        if (locations.size() > 0) {
            nearbyLocationLabel.setVisibility(View.VISIBLE);
            nearbyLocationContainer.setVisibility(View.VISIBLE);
            adapter.addData(locations);
        }
        removeFromLoadCount();
        // scroll back to 0,0 once the pending layout has run
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    @Override
    public void onAPIErrorCallback(String errorMessage) {
        Toast.makeText(RSApplication.getInstance(), errorMessage, Toast.LENGTH_LONG).show();
        removeFromLoadCount();
    }
}
