/*
 * Shows one store's detail screen for a store passed in the launching intent. onCreate requests
 * the store's full details from the API, and onStoreExpandedDetailCallback builds each section
 * from them: about text, coupons, photos, messages, events, rewards, map, links, hours and a
 * contact bar. Image loads report back through completeImageLoad, where the cover starts a
 * background blur and a cross-fade from the placeholder, and the logo bitmap feeds the home-screen
 * shortcuts made by addShortcut. Local reward broadcasts re-request the details, and the favorite,
 * opt-in and opt-out actions broadcast their own changes. The loading spinner hides only once
 * layoutComplete is set, either by a finished layout or by an API error.
 */
package com.gartefen.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gartefen.R;
import com.gartefen.adapters.RSAdapter;
import com.gartefen.api.RSBitmapCache;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSCheckin;
import com.gartefen.api.model.RSLink;
import com.gartefen.api.model.RSLocation;
import com.gartefen.api.model.RSPhoto;
import com.gartefen.api.model.RSShare;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSStoreExpanded;
import com.gartefen.api.response.RSResponseFavorite;
import com.gartefen.api.response.RSResponseFavoriteI;
import com.gartefen.api.response.RSResponseImage;
import com.gartefen.api.response.RSResponseImageI;
import com.gartefen.api.response.RSResponseShare;
import com.gartefen.api.response.RSResponseShareI;
import com.gartefen.api.response.RSResponseStore;
import com.gartefen.api.response.RSResponseStoreI;
import com.gartefen.util.blurry.Blurry;
import com.gartefen.util.navigation.AHBottomNavigation;
import com.gartefen.util.navigation.AHBottomNavigationItem;
import com.squareup.picasso.Picasso;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Acts as the listener for its own store, image, share and favorite response wrappers, each
 * created in onCreate with this activity as its target.
 */
public class RSStoreExpandedActivity extends RSMinimalActivity implements RSResponseStoreI,
        OnMapReadyCallback, RSResponseImageI, RSResponseShareI, RSResponseFavoriteI {

    /**
     * Request code for the fine-location permission prompt; onRequestPermissionsResult acts only
     * on this code.
     */
    private static final int REQUEST_FINE_LOCATION = 11;
    private GarteFenAPI api;
    /**
     * Store from the intent's "store" extra; onCreate reads its id, name and thumbnail URL at
     * once, and its favorite flag is kept in step with the details response and toggleFavorite.
     */
    private RSStore store;
    /**
     * Null until the first onStoreExpandedDetailCallback; the blur task, the map and the contact
     * actions run only after that callback has set it.
     */
    private RSStoreExpanded storeExpanded;
    private TextView about;
    private ProgressBar initialLoad;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Icon bitmap kept when an image load with a tag other than "cover" finishes in
     * completeImageLoad.
     */
    private Bitmap storeLogo;
    private RSNetworkImageView coverImage, iconImage;
    private AHBottomNavigation contactBar;
    private ImageLoader imageLoader;
    private CardView couponContainer, rewardContainer, socialContainer, storeAboutContainer;
    private ImageView coverImageDefault, favoriteButton;
    private RSAdapter couponListAdapter, rewardListAdapter;
    private NestedScrollView storeRewardContainer;
    /**
     * URL of the first link of type 0, which becomes the contact bar's Website item.
     */
    private String storeWebsite;
    /**
     * Response wrappers created in onCreate; callback is reused by every details reload, from the
     * receiver and from optInSuccess.
     */
    private RSResponseStore callback;
    private RSResponseImage callbackImage;
    private RSResponseShare callbackShare;
    private RSResponseFavorite callbackFavorite;
    private LinearLayout storeContent, totalVisitsContainer, lastVisitsContainer;
    private RSAdapter socialListAdapter;
    private RSAdapter eventsListAdapter;
    private TextView rewardTitle, socialTitle, couponTitle;
    private RecyclerView couponList, rewardList, socialList, eventList;
    /**
     * Set true in onStoreExpandedDetailCallback, phone and location when a nearby location exists,
     * website when a type-0 link exists; callLocation, getDirections and openWebsite do nothing
     * while their flag is false.
     */
    private Boolean storePhoneEnabled = false;
    private Boolean storeLocationEnabled = false;
    private Boolean storeWebsiteEnabled = false;
    private GoogleMap googleMap;
    /**
     * Activity that held the application's toast target before this one; onBackPressed puts it
     * back.
     */
    private Activity previousActivity;
    private FrameLayout checkinButtonContainer, sentimentButtonContainer;
    private FrameLayout mapContainer, mapInfo;
    private TextView mapInfoAddress1, mapInfoAddress2, mapInfoDistance, mapInfoTime;
    private ImageView mapInfoDistanceImage, mapInfoTimeImage;
    private RSAdapter messageListAdapter;
    private RecyclerView messageList;

    /**
     * Hides the spinner only when returning after the layout is done; before the first details
     * callback layoutComplete is false and this has no effect.
     */
    @Override
    protected void onResume(){
        super.onResume();
        hideLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the four registrations in onCreate, so the receiver gets no broadcasts once
        // the activity is destroyed.
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Returns the toast target to the activity that had it when onCreate ran.
        RSApplication.getInstance().setToastActivity(previousActivity);
    }

    public void rewardRedeemed() {
        RSApplication.getInstance().toastSuccess(this, "Reward Redeemed!");
    }

    public void rewardNew() {
        RSApplication.getInstance().toastSuccess(this, "New Reward Available!");
    }

    /**
     * Reward updates and new rewards reload the details through the same callback that onCreate
     * uses, and a new reward also shows a success toast; a redeemed reward only shows a toast.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("update_rewards") ||
                    action.equalsIgnoreCase("new_reward")) {
                // Exceptions while starting the reload are ignored, and the current content stays
                // on screen.
                try{
                    showLoading();
                    api.getStoreExpanded(store.storeId, callback);
                    if(action.equalsIgnoreCase("new_reward")){
                        rewardNew();
                    }
                }
                catch(Exception e){
                }
            } else if(action.equalsIgnoreCase("update_rewards_redeemed")){
                rewardRedeemed();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before anything else, so reward broadcasts are caught for the
        // whole life of the screen.
        super.onCreate(savedInstanceState);

        //Register BroadcastReceiver for local
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver,
                new IntentFilter("update_rewards"));
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver,
                new IntentFilter("new_reward"));
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver,
                new IntentFilter("update_rewards_redeemed"));
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver,
                new IntentFilter("update_sentiment"));

        //Initialize Image Loaders
        RSBitmapCache cache = new RSBitmapCache();
        RequestQueue queue = GarteFenAPI.getInstance().getRequestQueue();
        // One Volley ImageLoader over the shared API request queue serves the icon, cover and
        // photo views.
        imageLoader = new ImageLoader(queue, cache);
        setContentView(R.layout.rs_activity_store_expanded_detail);
        Intent intent = getIntent();
        // The "store" extra is required: the lines below read its fields without a null check.
        store = intent.getParcelableExtra("store");
        Window w = getWindow();
        // On API 21 and up the recents entry shows the app title, the launcher icon and the dark
        // primary color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_launcher);
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(RSApplication.getApplicationTitle(), icon, RSApplication.getPrimaryColorDarkStd());
            setTaskDescription(taskDesc);
        }
        // Translucent status bar: a cleared status bar color on API 21 and up, the
        // translucent-status flag on API 19 and 20, and no change on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTranslucentStatusBarLollipop(w);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatusBarKitKat(w);
        }
        // The current toast target is saved before this activity takes it over, so onBackPressed
        // can restore it.
        previousActivity = RSApplication.getInstance().getToastActivity();
        RSApplication.getInstance().setToastActivity(this);
        initialLoad = findViewById(R.id.inital_load_store_detail);
        // Tints the spinner with the primary color; if this throws, the spinner keeps its default
        // color.
        try {
            initialLoad.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(), android.graphics.PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
        }


        // The optional "checkin" extra shows its answer message as a success toast when it earned
        // a new reward, and as a warning otherwise.
        RSCheckin checkin = intent.getParcelableExtra("checkin");
        if (checkin != null) {
            if (checkin.hasNewReward) {
                RSApplication.getInstance().toastSuccess(this, checkin.answerMessage);
            } else {
                RSApplication.getInstance().toastWarning(this, checkin.answerMessage);
            }
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Each response wrapper routes its results back to the matching methods of this activity.
        callback = new RSResponseStore(this);
        callbackImage = new RSResponseImage(this);
        callbackShare = new RSResponseShare(this);
        callbackFavorite = new RSResponseFavorite(this);
        api = GarteFenAPI.getInstance();
        // The details request starts before the views below are looked up;
        // onStoreExpandedDetailCallback uses those views, so it relies on the response arriving
        // after onCreate returns.
        api.getStoreExpanded(store.storeId, callback);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        favoriteButton = findViewById(R.id.favoriteButton);
        // The first heart state comes from the intent's store; the details response may replace
        // it.
        if (store.storeFavorite == true) {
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
        // The content container stays hidden until the details layout is finished.
        storeRewardContainer = findViewById(R.id.store_reward_container);
        storeRewardContainer.setVisibility(View.GONE);

        totalVisitsContainer = findViewById(R.id.totalVisitsContainer);
        lastVisitsContainer = findViewById(R.id.lastVisitsContainer);

        sentimentButtonContainer = findViewById(R.id.sentiment_button_container);
        sentimentButtonContainer.setVisibility(View.GONE);
        AppCompatButton sentimentReward = findViewById(R.id.sentiment_reward_button);
        // One outline drawable, with 8 px corners and a 3 px stroke in the dark primary color,
        // becomes the background of both the sentiment button and the check-in button.
        GradientDrawable buttonOutline = new GradientDrawable();
        buttonOutline.setCornerRadius(8);
        buttonOutline.setStroke(3, RSApplication.getPrimaryColorDarkStd());
        sentimentReward.setTextColor(RSApplication.getPrimaryColorDarkStd());
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            sentimentReward.setBackgroundDrawable(buttonOutline);
        } else {
            sentimentReward.setBackground(buttonOutline);
        }
        storeContent = findViewById(R.id.store_content);
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(store.storeName);
        // Zero scrim colors keep the collapsed toolbar clear until BlurCover sets the blurred
        // cover as the content scrim.
        collapsingToolbarLayout.setStatusBarScrimColor(0);
        collapsingToolbarLayout.setContentScrimColor(0);
        // Expanded title margins in pixels: 230 on the left and right, 100 at the top and 80 at
        // the bottom.
        collapsingToolbarLayout.setExpandedTitleMargin(230, 100, 230, 80);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedTitle);


        coverImage = findViewById(R.id.cover_image);
        coverImage.setRadius(0);
        coverImageDefault = findViewById(R.id.cover_image_default);
        coverImageDefault.setImageResource(R.drawable.merchant);
        iconImage = findViewById(R.id.icon_image);
        Picasso.with(getApplicationContext()).load(store.storeThumbImageURL).into(iconImage);
        // The "logo" tag makes the finished load call completeImageLoad, which keeps the bitmap for
        // the home-screen shortcut icon.
        iconImage.setImageUrl(store.storeThumbImageURL, imageLoader, "logo", callbackImage);
        contactBar = findViewById(R.id.contact_bar);
        mapContainer = findViewById(R.id.map_container);
        about = findViewById(R.id.storeAbout);
        storeAboutContainer = findViewById(R.id.storeAboutContainer);
        couponTitle = findViewById(R.id.couponTitle);
        couponList = findViewById(R.id.store_detail_coupon_list);
        // The coupon and event adapters get the parent activity's class name and the parent store,
        // and the event adapter also marks its items as coming from a store.
        couponListAdapter = new RSAdapter(this);
        couponListAdapter.setParentActivity("com.gartefen.view.RSStoreExpandedActivity");
        couponListAdapter.setParentStore(store);
        RecyclerView.LayoutManager couponListLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        couponList.setLayoutManager(couponListLayoutManager);
        couponList.setItemAnimator(new DefaultItemAnimator());
        couponList.setAdapter(couponListAdapter);
        couponList.setNestedScrollingEnabled(false);
        couponList.setHasFixedSize(false);
        couponContainer = findViewById(R.id.coupon_container);

        eventList = findViewById(R.id.events_list);
        eventsListAdapter = new RSAdapter(this);
        eventsListAdapter.setParentActivity("com.gartefen.view.RSStoreExpandedActivity");
        eventsListAdapter.setParentStore(store);
        eventsListAdapter.setEventIsFromStore(true);
        RecyclerView.LayoutManager eventListLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        eventList.setLayoutManager(eventListLayoutManager);
        eventList.setItemAnimator(new DefaultItemAnimator());
        eventList.setAdapter(eventsListAdapter);
        eventList.setNestedScrollingEnabled(false);
        eventList.setHasFixedSize(false);

        rewardTitle = findViewById(R.id.reward_title);
        rewardList = findViewById(R.id.store_detail_reward_list);
        rewardListAdapter = new RSAdapter(this);
        RecyclerView.LayoutManager rewardListLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rewardList.setLayoutManager(rewardListLayoutManager);
        rewardList.setItemAnimator(new DefaultItemAnimator());
        rewardList.setAdapter(rewardListAdapter);
        rewardList.setNestedScrollingEnabled(false);
        rewardList.setHasFixedSize(false);
        rewardContainer = findViewById(R.id.reward_container);

        messageListAdapter = new RSAdapter(this);
        messageListAdapter.setShowChatFrom(true);
        messageList = findViewById(R.id.message_list);
        RecyclerView.LayoutManager messageListLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        messageList.setLayoutManager(messageListLayoutManager);
        messageList.setItemAnimator(new DefaultItemAnimator());
        messageList.setAdapter(messageListAdapter);
        messageList.setNestedScrollingEnabled(false);
        messageList.setHasFixedSize(false);

        mapInfo = findViewById(R.id.map_info);
        mapInfoAddress1 = findViewById(R.id.map_info_address_1);
        mapInfoAddress2 = findViewById(R.id.map_info_address_2);
        mapInfoDistance = findViewById(R.id.map_info_distance);
        mapInfoDistanceImage = findViewById(R.id.map_info_distance_image);
        mapInfoTime = findViewById(R.id.map_info_time);
        mapInfoTimeImage = findViewById(R.id.map_info_time_image);

        checkinButtonContainer = findViewById(R.id.checkin_button_container);
        // Hidden until the details response says the user can check in.
        checkinButtonContainer.setVisibility(View.GONE);
        AppCompatButton checkinReward = findViewById(R.id.checkin_reward_button);
        checkinReward.setTextColor(RSApplication.getPrimaryColorDarkStd());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            checkinReward.setBackgroundDrawable(buttonOutline);
        } else {
            checkinReward.setBackground(buttonOutline);
        }

        socialTitle = findViewById(R.id.socialTitle);
        socialList = findViewById(R.id.store_detail_social_list);
        socialListAdapter = new RSAdapter(this);
        RecyclerView.LayoutManager socialListLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        socialList.setLayoutManager(socialListLayoutManager);
        socialList.setItemAnimator(new DefaultItemAnimator());
        socialList.setAdapter(socialListAdapter);
        socialList.setNestedScrollingEnabled(false);
        socialList.setHasFixedSize(false);
        socialContainer = findViewById(R.id.social_container);
        showLoading();
    }


    public static String STORE_HOME_ICON_NAME = "storeName";
    public static String STORE_HOME_ICON_ID = "storeId";
    public static String STORE_HOME_ICON_IMAGE = "storeImage";

    /**
     * Reads the preference flag "shortcut_" plus the store id, for example "shortcut_42" for store
     * id 42. When the flag is set, the user is asked whether to remove the shortcut; otherwise a
     * shortcut is added straight away.
     */
    public void addShortcut(View view) {
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        Boolean shortcut = settings.getBoolean("shortcut_" + store.storeId, false);
        if (shortcut) {

            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this,R.style.Theme_AppCompat_Light_Dialog_Alert);
            builder.setMessage("Shortcut is already available on the Homescreen, would you like to remove it?");
            // Not cancelable, so the dialog closes only through YES or NO.
            builder.setCancelable(false);

            builder.setPositiveButton(
                    "YES",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            manageShortCut(false);
                        }
                    });

            builder.setNegativeButton(
                    "NO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();

            alert.show();

        } else {
            manageShortCut(true);
        }

    }

    /**
     * From API 25 (N_MR1) shortcuts go through the pinning API; below that they go through
     * launcher broadcasts.
     */
    private void manageShortCut(Boolean add) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            manageShortCutNew(add);
        } else {
            manageShortCutOld(add);
        }

    }

    /**
     * Asks the launcher to pin a shortcut that reopens this store through RSMainActivity, with the
     * store's id, name and thumbnail URL as extras. Nothing happens where pinning is not
     * supported.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private void manageShortCutNew(Boolean add) {
        ShortcutManagerCompat shortcutManager = getApplication().getApplicationContext().getSystemService(ShortcutManagerCompat.class);
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(this)) {
            Intent launchIntent = new Intent(RSApplication.getInstance().getContext(), RSMainActivity.class);
            launchIntent.putExtra(STORE_HOME_ICON_ID, store.storeId);
            launchIntent.putExtra(STORE_HOME_ICON_NAME, store.storeName);
            launchIntent.putExtra(STORE_HOME_ICON_IMAGE, store.storeThumbImageURL);
            launchIntent.setAction(Intent.ACTION_MAIN);
            // Until the logo has loaded the app icon stands in, as createScaledBitmap needs a
            // non-null source bitmap. The icon is always 128 x 128 px.
            Bitmap logoImage = Bitmap.createScaledBitmap(shortcutLogo(), 128, 128, false);
            // The shortcut id is the store id, so repeated requests describe the same shortcut.
            ShortcutInfoCompat pinShortcutInfo =
                    new ShortcutInfoCompat.Builder(this, store.storeId)
                            .setIntent(launchIntent)
                            .setShortLabel(store.storeName)
                            .setLongLabel(store.storeName)
                            .setIcon(IconCompat.createWithBitmap(logoImage))
                            .build();
            // The launcher sends this broadcast back once the pin succeeds; it uses request code 0
            // and no flags.
            Intent pinnedShortcutCallbackIntent =
                    ShortcutManagerCompat.createShortcutResultIntent(this, pinShortcutInfo);
            PendingIntent successCallback = PendingIntent.getBroadcast(this, 0,
                    pinnedShortcutCallbackIntent, 0);
            ShortcutManagerCompat.requestPinShortcut(this, pinShortcutInfo,
                    successCallback.getIntentSender());
        }
    }

    /** The store's logo once loaded, else the app icon. */
    private Bitmap shortcutLogo() {
        Bitmap logo = iconImage.getBitmapImage();
        return logo != null ? logo : BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
    }

    /**
     * Sends the legacy launcher install or uninstall broadcast for a shortcut to RSMainActivity,
     * records the result in the store's shortcut preference, and confirms with a dialog.
     */
    private void manageShortCutOld(Boolean add) {
        SharedPreferences.Editor editor;
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        Intent shortcutIntent = new Intent(RSApplication.getInstance().getContext(), RSMainActivity.class);
        shortcutIntent.putExtra(STORE_HOME_ICON_ID, store.storeId);
        shortcutIntent.putExtra(STORE_HOME_ICON_NAME, store.storeName);
        shortcutIntent.putExtra(STORE_HOME_ICON_IMAGE, store.storeThumbImageURL);
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        // duplicate set to false asks the launcher not to add a second copy of the same shortcut.
        addIntent.putExtra("duplicate", false);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, store.storeName);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createScaledBitmap(shortcutLogo(), 128, 128, false));
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setCancelable(true);
        editor = settings.edit();
        // Adding sets the preference flag; removing deletes the key, so addShortcut then treats
        // the store as having no shortcut.
        if (add) {
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            editor.putBoolean("shortcut_" + store.storeId, true);
            builder.setMessage("Shortcut added to Homescreen!");
        } else {
            addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
            editor.remove("shortcut_" + store.storeId);
            builder.setMessage("Shortuct removed from Homescreen");
        }

        // The flag and the dialog reflect the request, not a reply from the launcher; the
        // broadcast goes out after the dialog is shown.
        editor.apply();

        builder.setPositiveButton(
                "Okay",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();

        alert.show();
        getApplicationContext().sendBroadcast(addIntent);

    }

    /**
     * Called by the image response for each finished load, with the tag given to setImageUrl.
     * "cover" starts the blur and the cross-fade; any other tag stores the icon bitmap in
     * storeLogo.
     */
    @Override
    public void completeImageLoad(Bitmap image, String type) {
        if (type.equalsIgnoreCase("cover")) {

            BlurCover blur = new BlurCover();
            blur.execute();
            // The placeholder fades out while the loaded cover fades in, and the placeholder is
            // removed from the layout once its fade ends.
            Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
            final Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    coverImage.startAnimation(fadeIn);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    coverImageDefault.setVisibility(View.GONE);
                }
            });
            coverImageDefault.startAnimation(fadeOut);
        } else {
            storeLogo = iconImage.getBitmapImage();
        }
    }

    /**
     * Builds a blurred copy of the cover image in the background, then on the main thread sets it
     * as the toolbar's content scrim.
     */
    private class BlurCover extends AsyncTask<Void, Void, Void> {
        Drawable imageBlur;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Radius 6 and sampling 8 are passed to Blurry, and the result is kept in imageBlur
            // for onPostExecute.
            imageBlur = Blurry.with(RSStoreExpandedActivity.this).radius(6).sampling(8).capture(coverImage).generate();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            collapsingToolbarLayout.setContentScrim(imageBlur);
            // storeExpanded is already set here, because the cover load starts only inside
            // onStoreExpandedDetailCallback. Only stores with rewards save the blurred cover as
            // "store_cover.png" in app-private storage, as a full-quality PNG that replaces any
            // earlier file.
            if (storeExpanded.rewards.size() > 0) {
                Bitmap image;
                image = ((BitmapDrawable) imageBlur).getBitmap();
                FileOutputStream out;
                try {
                    String fileName = "store_cover.png";
                    out = openFileOutput(fileName, Context.MODE_PRIVATE);
                    image.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    // A write failure is printed and skipped; the scrim has already been set.
                    e.printStackTrace();

                }
            }
            // The spinner hides 2 s later, if the layout is complete.
            hideLoading();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void setTranslucentStatusBarLollipop(Window window) {
        window.setStatusBarColor(window.getContext().getResources().getColor(R.color.clear));
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatusBarKitKat(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Drops a marker titled with the store name and moves the camera there at zoom 16 without
     * animation; it needs googleMap, so it is called only from onMapReady.
     */
    public void addMark(Double latitude, Double longitude) {
        LatLng currentLocation = new LatLng(latitude, longitude);
        googleMap.addMarker(new MarkerOptions().position(currentLocation).title(storeExpanded.storeName));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 16));

    }

    /**
     * Opens the dialer prefilled with the nearby location's number, for example "tel:5551234"; the
     * dialer does not place the call itself.
     */
    public void callLocation(){
        if (storePhoneEnabled) {
            RSLocation location = storeExpanded.nearbyLocation;
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + location.locationPhone));
            startActivity(intent);
        }
    }
    /**
     * Runs only after a type-0 link has set storeWebsite.
     */
    public void openWebsite(){
        if (storeWebsiteEnabled) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeWebsite)));
        }
    }
    public void getDirections(){
        if (storeLocationEnabled) {
            RSLocation location = storeExpanded.nearbyLocation;
            String url = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%s,%s (%s)", location.latitiude, location.longitude, storeExpanded.storeName);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(url));
            // The explicit class name sends the intent straight to the Google Maps app instead of
            // letting the system choose an app.
            intent.setClassName("com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity");
            startActivity(intent);

        }
    }

    /**
     * Reached only through getMapAsync in onStoreExpandedDetailCallback, which runs only when
     * nearbyLocation is non-null, so location is set here.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;

        googleMap.setBuildingsEnabled(true);
        googleMap.setTrafficEnabled(true);

        RSLocation location = storeExpanded.nearbyLocation;
        addMark(location.getLatitude(), location.getLongitude());
        // If the permission is missing, checkPermissions asks for it, and the my-location layer is
        // turned on later from onRequestPermissionsResult.
        if(checkPermissions()){
            setMyLocationEnabled();
        }
    }
    /**
     * Returns true when fine location is granted; otherwise it starts the permission prompt as a
     * side effect and returns false.
     */
    private boolean checkPermissions() {
        int permissionState = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if(permissionState == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            requestPermissions();
        }

        return false;
    }

    private void requestPermissions() {
            ActivityCompat.requestPermissions(RSStoreExpandedActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_FINE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == REQUEST_FINE_LOCATION){
            // An empty result array, as from a cancelled prompt, counts as a denial.
            if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                setMyLocationEnabled();
            }
        }
    }
    /**
     * Needs both the granted permission and a ready googleMap; both callers meet this, since the
     * prompt is started only from onMapReady after googleMap is assigned.
     */
    private void setMyLocationEnabled() {
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.setMyLocationEnabled(true);
    }

    /**
     * Passes the full hours list to the hours screen; the hours section is shown only when that
     * list is non-empty.
     */
    public void showStoreHours(View view) {
        Intent activity = new Intent(this, RSStoreHoursActivity.class);
        activity.putParcelableArrayListExtra("hours", storeExpanded.hours);
        startActivity(activity);
    }

    /**
     * Opens the menu link in a viewer; the menu section is shown only when the link is non-empty.
     */
    public void openMenu(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeExpanded.storeMenuLink)));
    }

    /**
     * Flips the favorite flag and the heart at once, before the server answers, then sends the add
     * or delete request. It also broadcasts "update_favorite_store" carrying the store id and the
     * new state.
     */
    public void toggleFavorite(View view) {
        store.storeFavorite = !store.storeFavorite;

        GarteFenAPI api = GarteFenAPI.getInstance();
        if (store.storeFavorite == true) {
            favoriteButton.setImageResource(R.drawable.heart_filled);
            api.storeFavoriteAdd(store.storeId, callbackFavorite);
        } else {
            favoriteButton.setImageResource(R.drawable.heart);
            api.storeFavoriteDelete(store.storeId, callbackFavorite);
        }
        try {
            Intent intent = new Intent("update_favorite_store");
            intent.putExtra("isFavorite", store.storeFavorite);
            intent.putExtra("storeId", store.storeId);
            LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(intent);
        } catch (Exception e) {

        }
    }


    /**
     * Ends the share started by onShareMerchant. The shared plain text is the store name, message
     * and URL on three lines; for example Cafe, "Try us" and the URL become three lines in that
     * order. A null share shows the error toast.
     */
    @Override
    public void onShareCallback(RSShare share) {
        hideLoading();
        if (share != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, store.storeName + "\n" + share.shareMessage + "\n" + share.shareURL);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } else {
            Toast.makeText(RSApplication.getInstance(), R.string.share_error, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Sets isShareFromFacebook, then follows the same path as onShareMerchant.
     */
    public void onShareFromFacebook(View view){
        isShareFromFacebook = true;
        onShareMerchant(view);
    }
    /**
     * Starts the share request; onShareCallback answers it and calls hideLoading.
     */
    public void onShareMerchant(View view) {
        Toast.makeText(RSApplication.getInstance(), R.string.share_generating, Toast.LENGTH_SHORT).show();
        GarteFenAPI.getInstance().shareStore(store.storeId, callbackShare);
        showLoading();
    }

    /**
     * The check-in, mood and message screens each get the same store parcelable as their "store"
     * extra.
     */
    public void checkinLocation(View view) {
        Intent checkinActivity = new Intent(this, RSCheckinActivity.class);
        checkinActivity.putExtra("store", store);
        startActivity(checkinActivity);
    }

    public void recordSentiment(View view) {
        Intent sentimentActivity = new Intent(this, RSMoodAddActivity.class);
        sentimentActivity.putExtra("store", store);
        startActivity(sentimentActivity);
    }

    /**
     * Fills the screen from the details response, and may run more than once because reward
     * broadcasts and optInSuccess request the details again. The photo row, the message list and
     * the contact bar are cleared before being refilled.
     */
    @Override
    public void onStoreExpandedDetailCallback(RSStoreExpanded storeExpanded) {
        this.storeExpanded = storeExpanded;
        // The thumbnail URL always comes from the intent's store.
        this.storeExpanded.storeThumbImageURL = this.store.storeThumbImageURL;

        // The server's favorite state replaces the one passed in the intent.
        store.storeFavorite = this.storeExpanded.storeFavorite;
        if (this.storeExpanded.storeFavorite == true) {
            favoriteButton.setImageResource(R.drawable.heart_filled);
        } else {
            favoriteButton.setImageResource(R.drawable.heart);
        }

            Boolean hasImage = false;
        // The cover loads only for a non-empty URL; its "cover" tag leads to completeImageLoad and
        // the blur, and otherwise the placeholder stays.
        if(this.storeExpanded.storeImageCoverURL != null && !this.storeExpanded.storeImageCoverURL.isEmpty()){
        coverImage.setImageUrl(this.storeExpanded.storeImageCoverURL, imageLoader, "cover", callbackImage);
        hasImage = true;
        }

        if(this.storeExpanded.about!=null && !this.storeExpanded.about.isEmpty()){
        about.setText(this.storeExpanded.about);

        // Text over 120 characters becomes ellipsized and tappable: a 150-character description
        // opens RSMoreTextActivity with the store name as title and the full text.
        if (this.storeExpanded.about.length() > 120) {
            about.setClickable(true);
            about.setEllipsize(TextUtils.TruncateAt.END);
            about.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mIntent = new Intent(getApplicationContext(), RSMoreTextActivity.class);
                    mIntent.putExtra("moreTitle", store.storeName);
                    mIntent.putExtra("moreDescription", RSStoreExpandedActivity.this.storeExpanded.about);
                    startActivity(mIntent);

                }
            });
        }
        }
        else {
            // Null or empty text falls back to "Welcome to " followed by the store name.
            about.setText("Welcome to " + store.storeName);
        }


                // A lone coupon gets no separator, and the coupons reach the adapter wrapped in an
                // RSStackedView for processMobileView.
                if (this.storeExpanded.coupons.isEmpty()) {
                    couponTitle.setVisibility(View.GONE);
                    couponContainer.setVisibility(View.GONE);
                } else {
                    if (this.storeExpanded.coupons.size() == 1) {
                        couponListAdapter.setIsSeparatorEnabled(false);
                    }
                    RSStackedView mobileView = new RSStackedView();
                    mobileView.coupons = this.storeExpanded.coupons;
                    couponListAdapter.processMobileView(mobileView);
                    couponList.requestLayout();
                }

        if(this.storeExpanded.photos.size()>0){
            TextView photosTitle = findViewById(R.id.photosTitle);
            photosTitle.setVisibility(View.VISIBLE);
            CardView photosContainer = findViewById(R.id.photos_container);
            photosContainer.setVisibility(View.VISIBLE);
            LinearLayout photoScroll  = findViewById(R.id.photoScroll);
            // A repeated callback replaces the photos rather than adding them again.
            photoScroll.removeAllViews();
            for(int i=0;i<this.storeExpanded.photos.size();i++){
                RSPhoto photo = this.storeExpanded.photos.get(i);
                RSNetworkImageView singlePhoto = new RSNetworkImageView(getApplicationContext());
                // Each photo is sized from its ratio: aspectRatio "0.75" gives h = round(400 ×
                // 0.75) = 300. The URL then asks for size 300, and the container's params are
                // width 320 (h + 20) and height 400 (w), with a 20 px start margin.
                int w = 400;
                int h = Math.round(w * Float.parseFloat(photo.aspectRatio));
                singlePhoto.setImageUrl(GarteFenAPI.getInstance().generateStoreImage(
                        photo.photoTypeId, Integer.toString(photo.photoType), Integer.toString(h)),imageLoader);
                FrameLayout photoContainerSingle = new FrameLayout(getApplicationContext());
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(h+20, w);
                params.setMarginStart(20);
                photoContainerSingle.setClickable(true);
                // Each container's tag carries its photo and position, so a tap opens the
                // full-screen viewer with the whole list at that index.
                photo.index = i;
                photoContainerSingle.setTag(photo);
                photoContainerSingle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RSPhoto photo = (RSPhoto) v.getTag();
                        Intent intent = new Intent(getApplicationContext(), RSFullScreenImageAdapter.class);
                        intent.putExtra("photos", RSStoreExpandedActivity.this.storeExpanded.photos);
                        intent.putExtra("index", photo.index);
                        startActivity(intent);
                    }
                });
                photoContainerSingle.setLayoutParams(params);
                photoContainerSingle.addView(singlePhoto);
                photoScroll.addView(photoContainerSingle);

            }

        }



        TextView messageTitle = findViewById(R.id.messageTitle);
        CardView messageContainer = findViewById(R.id.message_container);
        FrameLayout messageContainerNewMessage = findViewById(R.id.message_new_container);
        // Three states: an existing chat shows the message list holding just that chat; no chat
        // but messages enabled shows the new-message box; otherwise the whole section hides.
        if(this.storeExpanded.chat != null){
            messageTitle.setVisibility(View.VISIBLE);
            messageContainer.setVisibility(View.VISIBLE);
            messageContainerNewMessage.setVisibility(View.GONE);
            messageListAdapter.clearClean();
            messageListAdapter.addDataItem(this.storeExpanded.chat);
            messageList.requestLayout();
        } else if(this.storeExpanded.messagesEnabled){
            messageTitle.setVisibility(View.VISIBLE);
            messageContainerNewMessage.setVisibility(View.VISIBLE);
            messageContainer.setVisibility(View.GONE);

        } else {
            messageTitle.setVisibility(View.GONE);
            messageContainer.setVisibility(View.GONE);
            messageContainerNewMessage.setVisibility(View.GONE);
        }

        // Events follow the coupon pattern: the section hides when the list is empty, and a single
        // event gets no separator.
        if(this.storeExpanded.events.isEmpty()){
            TextView eventTitle = findViewById(R.id.eventsTitle);
            eventTitle.setVisibility(View.GONE);
            CardView eventContainer = findViewById(R.id.events_container);
            eventContainer.setVisibility(View.GONE);
        } else {
                    if (this.storeExpanded.events.size() == 1) {
                        eventsListAdapter.setIsSeparatorEnabled(false);
                    }
            eventsListAdapter.addData(this.storeExpanded.events);
                    eventList.requestLayout();
        }

                // With no rewards, the reward section and the check-in button are hidden.
                if (this.storeExpanded.rewards.isEmpty()) {
                    if (rewardTitle != null) {
                        rewardTitle.setVisibility(View.GONE);
                    }
                    if (rewardContainer != null) {
                        rewardContainer.setVisibility(View.GONE);
                    }
                    checkinButtonContainer.setVisibility(View.GONE);
                } else {
                    TextView totalVisits = findViewById(R.id.totalVisits);
                    totalVisits.setText(this.storeExpanded.getNumberOfVisits());

                    TextView lastVisit = findViewById(R.id.lastVisit);
                    lastVisit.setText(this.storeExpanded.lastStoreVisit);


                    // Each visit box takes half the screen width, for example 540 px each on a
                    // 1080 px display. getRealSize needs API 17, so older devices fall back to
                    // getSize.
                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();

                    try{
                        display.getRealSize(size);
                    }
                    catch(NoSuchMethodError e){
                        display.getSize(size);
                    }
                    totalVisitsContainer.getLayoutParams().width = size.x/2;
                    lastVisitsContainer.getLayoutParams().width = size.x/2;

                    // The reward adapter gets both the store and its details before the rewards
                    // are added.
                    rewardListAdapter.setParentStore(store);
                    rewardListAdapter.setParentStoreExpanded(this.storeExpanded);
                    rewardListAdapter.addData(this.storeExpanded.rewards);
                    // Both buttons start hidden with no bottom padding. Only canCheckin brings
                    // back the check-in button, at elevation 24, with 155 px of bottom padding
                    // when a nearby location exists and 57 px otherwise.
                    checkinButtonContainer.setVisibility(View.GONE);
                    sentimentButtonContainer.setVisibility(View.GONE);
                    NestedScrollView scroller = findViewById(R.id.store_reward_container);
                    scroller.setPadding(0, 0, 0, 0);
                    if (this.storeExpanded.canCheckin == true) {
                        checkinButtonContainer.setVisibility(View.VISIBLE);

                        ViewCompat.setElevation(checkinButtonContainer, 24f);
                        if (this.storeExpanded.nearbyLocation != null) {
                            scroller.setPadding(0, 0, 0, 155);
                        } else {
                            scroller.setPadding(0, 0, 0, 57);
                        }
                    }

                    // The bluetooth section is hidden for stores that do not use beacons.
                    if (this.storeExpanded.usesBeacons == false) {
                        LinearLayout bluetoothContainer = findViewById(R.id.bluetoothContainer);
                        bluetoothContainer.setVisibility(View.GONE);
                    }
                }



        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapview);

        // The map, the address box and the contact items start hidden or null, and are set only
        // when a nearby location exists.
        mapInfo.setVisibility(View.GONE);
        mapContainer.setVisibility(View.GONE);
        AHBottomNavigationItem phoneContact = null;
        AHBottomNavigationItem directionsContact = null;
        AHBottomNavigationItem websiteContact = null;
        RSLocation location = this.storeExpanded.nearbyLocation;
        if (location != null) {
            try {
                // Map setup continues in onMapReady; an exception anywhere in this block is
                // ignored and leaves the rest of the block unrun.
                mapFragment.getMapAsync(this);
                // The phone item's title is the phone number itself; the tab listener treats any
                // title other than Directions or Website as the phone.
                phoneContact = new AHBottomNavigationItem(this.storeExpanded.nearbyLocation.locationPhone, R.drawable.phone, R.color.menu_active);
                directionsContact = new AHBottomNavigationItem("Directions", R.drawable.map, R.color.menu_active);
                storePhoneEnabled = true;
                storeLocationEnabled = true;
                mapContainer.setVisibility(View.VISIBLE);
                mapInfo.setVisibility(View.VISIBLE);
                mapInfoAddress1.setText(location.locationAddress);
                // The second address line reads "City ST, 12345" for city City, state ST and zip
                // 12345.
                mapInfoAddress2.setText(location.locationCity + " " + location.locationState + ", " + location.locationZip);
                // Distance and travel time, each with its icon, show only when the location has
                // them.
                if (location.hasDistance) {
                    mapInfoDistanceImage.setVisibility(View.VISIBLE);
                    mapInfoDistance.setVisibility(View.VISIBLE);
                    mapInfoDistance.setText(location.distanceHumanReadable);
                } else {
                    mapInfoDistanceImage.setVisibility(View.GONE);
                    mapInfoDistance.setVisibility(View.GONE);
                }
                if (location.hasDuration) {
                    mapInfoTime.setVisibility(View.VISIBLE);
                    mapInfoTimeImage.setVisibility(View.VISIBLE);
                    mapInfoTime.setText(location.durationHumanReadable);
                } else {
                    mapInfoTime.setVisibility(View.GONE);
                    mapInfoTimeImage.setVisibility(View.GONE);
                }


            } catch (Exception e) {
            }
        }

        if (!this.storeExpanded.links.isEmpty()) {
            for (RSLink link : this.storeExpanded.links) {
                // Link types arrive as text such as "0.0"; dropping ".0" leaves "0" for parsing,
                // and type 0 is the website.
                int linkType = Integer.parseInt(link.storeLinkType.replace(".0", ""));
                if (linkType == 0) {
                    storeWebsite = link.storeLinkURL;
                    websiteContact = new AHBottomNavigationItem("Website", R.drawable.external_link, R.color.menu_active);
                    // The first type-0 link moves to the contact bar and leaves the social list;
                    // the loop breaks right after the list changes, before the for-each iterator
                    // moves on.
                    this.storeExpanded.links.remove(link);
                    storeWebsiteEnabled = true;
                    this.storeExpanded.links.remove(link);
                    break;
                }
            }
        }

        // Links left after the website go to the social list, which hides when none remain.
        if(this.storeExpanded.links.isEmpty())

        {
            socialTitle.setVisibility(View.GONE);
            socialContainer.setVisibility(View.GONE);
        } else

        {
            socialListAdapter.addData(this.storeExpanded.links);
        }

        if (this.storeExpanded.storeMenuLink != null && !this.storeExpanded.storeMenuLink.isEmpty())

        {
            FrameLayout menuContainer = findViewById(R.id.menu_container);
            menuContainer.setVisibility(View.VISIBLE);
            TextView menuTitle = findViewById(R.id.menuTitle);
            menuTitle.setText(this.storeExpanded.storeMenuTitle);
        }


        if (this.storeExpanded.hours != null && this.storeExpanded.hours.size() > 0)

        {
            FrameLayout hoursContainer = findViewById(R.id.hours_container);
            hoursContainer.setVisibility(View.VISIBLE);
            TextView hoursTitle = findViewById(R.id.hoursTitle);
            // Missing hours for today, or an open time containing "null", reads "Closed Today".
            // Otherwise isOpenNow picks the prefix, for example "Open Now: 9:00 - 17:00" or "Open
            // Today: 9:00 - 17:00".
            if(this.storeExpanded.todaysHours == null || this.storeExpanded.todaysHours.openTime.contains("null")){
                hoursTitle.setText("Closed Today");
            } else {
                if (this.storeExpanded.todaysHours.isOpenNow) {
                    hoursTitle.setText("Open Now: " + this.storeExpanded.todaysHours.openTime + " - " + this.storeExpanded.todaysHours.closeTime);
                } else {
                    hoursTitle.setText("Open Today: " + this.storeExpanded.todaysHours.openTime + " - " + this.storeExpanded.todaysHours.closeTime);
                }
            }
        }

        storeContent.requestLayout();
        // Clearing first keeps a reload from adding the items twice; items go in the order phone,
        // directions, website, skipping any that are null.
        contactBar.removeAllItems();
        if (phoneContact != null) {
            contactBar.addItem(phoneContact);
        }
        if (directionsContact != null) {
            contactBar.addItem(directionsContact);
        }
        if (websiteContact != null) {
            contactBar.addItem(websiteContact);
        }
        contactBar.setDefaultBackgroundColor(getResources().getColor(R.color.menu_light_background));
        contactBar.setAccentColor(getResources().getColor(R.color.menu_light_active));
        contactBar.setInactiveColor(getResources().getColor(R.color.menu_light_inactive));
        contactBar.setNotificationBackgroundColor(getResources().getColor(R.color.menu_notification));

        contactBar.setBehaviorTranslationEnabled(false);
        contactBar.setForceTint(false);
        contactBar.setForceTitlesDisplay(true);
        contactBar.setColored(false);
        // A fixed bar with its titles always shown and elevation 14.
        contactBar.setUseElevation(true, 14);

        // Set listeners
        contactBar.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener()

        {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // Tabs are told apart by title, ignoring case; a tab that is already selected runs
                // its action again.
                AHBottomNavigationItem item = contactBar.getItem(position);
                if(item.getTitle(null).equalsIgnoreCase("Directions")){
                    getDirections();
                } else if(item.getTitle(null).equalsIgnoreCase("Website")){
                    openWebsite();
                } else {
                    callLocation();
                }
                return true;
            }
        });

        // Showing the content and setting layoutComplete let hideLoading remove the spinner 2 s
        // later.
        storeRewardContainer.setVisibility(View.VISIBLE);
        layoutComplete = true;
        hideLoading();
    }

    public void createMessage(View view){
        Intent messageActivity = new Intent(this, RSMessageAddActivity.class);
        messageActivity.putExtra("store", store);
        startActivity(messageActivity);
    }


    /**
     * Shown in onCreate and on every reload or share request.
     */
    public void showLoading() {
        initialLoad.setVisibility(View.VISIBLE);
    }

    /**
     * Set once the details layout is done or an API error arrives, and never reset; until then
     * hideLoading does nothing.
     */
    private boolean layoutComplete = false;
    private boolean isShareFromFacebook = false;
    /**
     * Hides the spinner 2000 ms after the call, through a Handler on the calling thread's looper.
     */
    public void hideLoading() {
        if (layoutComplete) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    initialLoad.setVisibility(View.GONE);
                }
            }, 2000);
        }
    }

    /**
     * These overrides have empty bodies, so these responses leave this screen unchanged.
     */
    @Override
    public void onStoreCallback(ArrayList<RSStore> stores) {

    }


    @Override
    public void onStoreDetailCallback(RSStore store) {

    }

    @Override
    public void onFavoriteStoreAddCallback(Boolean added) {

    }

    @Override
    public void onFavoriteStoreDeleteCallback(Boolean deleted) {

    }

    @Override
    public void completeCheckin(RSCheckin checkin) {

    }

    /**
     * Reloads the details, then broadcasts "update_rewards". This activity also receives that
     * broadcast, so mMessageReceiver shows the spinner and requests the details once more. The
     * favorite broadcast marks the store as a favorite.
     */
    @Override
    public void optInSuccess() {
        api.getStoreExpanded(store.storeId, callback);
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(
                new Intent("update_rewards"));
        Intent intent = new Intent("update_favorite_store");
        intent.putExtra("storeId", store.storeId);
        intent.putExtra("isFavorite", true);
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Leaves the screen first, which restores the previous toast target, then broadcasts the
     * reward update and the store as no longer a favorite.
     */
    @Override
    public void optOutSuccess() {
        onBackPressed();
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(
                new Intent("update_rewards"));
        Intent intent = new Intent("update_favorite_store");
        intent.putExtra("storeId", store.storeId);
        intent.putExtra("isFavorite", false);
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Marking the layout complete lets hideLoading remove the spinner even though no details
     * arrived, and the message is shown as a warning toast.
     */
    @Override
    public void onAPIErrorCallback(String message) {
        layoutComplete = true;
        hideLoading();
        RSApplication.getInstance().toastWarning(this, message);
    }

    @Override
    public void onFavoriteCallback(RSStackedView response) {

    }

    @Override
    public void onFavoriteCouponAddCallback(Boolean added) {

    }

    @Override
    public void onFavoriteCouponDeleteCallback(Boolean deleted) {

    }
}
