/*
 * Runs a three-step onboarding screen and shows a list of top stores. The location panel shows
 * first. Turning location on or skipping it slides in the notification panel. Turning
 * notifications on or skipping them slides in the favorites panel, and only then are top stores
 * requested through the shared callback. Results and errors come back through onStoreCallback and
 * onAPIErrorCallback, which both stop the swipe indicator and hide the spinner, and the
 * start-saving button opens the main activity.
 */
package com.raldazo.raldazo.view;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.gartefen.adapters.RSAdapter;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSCheckin;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSStoreExpanded;
import com.gartefen.api.response.RSResponseStore;
import com.gartefen.api.response.RSResponseStoreI;
import com.gartefen.view.RSApplication;
import com.gartefen.view.RSMainActivity;
import com.gartefen.view.RSMinimalActivity;
import com.raldazo.raldazo.R;

import java.util.ArrayList;

public class TopStoresActivity extends RSMinimalActivity implements RSResponseStoreI, SwipeRefreshLayout.OnRefreshListener{
    private RecyclerView mListView;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar initialLoad;

    private RSAdapter adapter;

    private RSResponseStore callback;

    private FrameLayout locationView;
    private FrameLayout notificationView;
    private FrameLayout favoritesView;

    public TopStoresActivity(){
        super();
    }

    /**
     * Back sends the user to the home screen through an ACTION_MAIN / CATEGORY_HOME intent instead
     * of finishing, so this activity stays in its task.
     */
    @Override
    public void onBackPressed(){
        Intent launchNextActivity = new Intent(Intent.ACTION_MAIN);
        launchNextActivity.addCategory(Intent.CATEGORY_HOME);
        launchNextActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launchNextActivity);
    }

    /**
     * Pull-to-refresh requests the same top-stores list again through the shared callback.
     */
    @Override
    public void onRefresh(){
        GarteFenAPI.getInstance().getTopStores(callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // From Lollipop on, the status bar takes the app's primary color, and the recents entry
        // gets the app title, launcher icon and dark primary color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(RSApplication.getPrimaryColorStd());

            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            ActivityManager.TaskDescription taskDesc = new
                    ActivityManager.TaskDescription(RSApplication.getApplicationTitle(), icon, RSApplication.getPrimaryColorDarkStd());
            setTaskDescription(taskDesc);
        }

        // Light navigation applies only on O or later and only when the application reports
        // support for it; the bar turns white with dark icons.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && RSApplication.getInstance().supportsLightNavigation()) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.white));

            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            decorView.setSystemUiVisibility(uiOptions);
        }

        try {
            setContentView(R.layout.activity_top_stores);
        } catch(Error e){
            Log.d("Error", e.getMessage());
        }

        FrameLayout imageTintContainer = findViewById(R.id.imageTintView);
        imageTintContainer.setBackgroundColor(RSApplication.getPrimaryColorStd());

        locationView = findViewById(R.id.location_view);
        notificationView = findViewById(R.id.notification_view);
        favoritesView = findViewById(R.id.favorites_view);

        initialLoad = findViewById(R.id.inital_load_category_stores);

        try {
            initialLoad.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP);
        }catch(Exception ex){

        }

        // Stays hidden until showFavoritesView starts the first request.
        initialLoad.setVisibility(View.GONE);

        // Must exist before a refresh or the favorites step can call getTopStores.
        callback = new RSResponseStore(this);

        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(RSApplication.getPrimaryColorStd(), RSApplication.getPrimaryColorStd());

        adapter = new RSAdapter(this);
        adapter.setIsActionLocked(true);

        mListView = findViewById(R.id.categoryStoresListView);
        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setAdapter(adapter);
        mListView.setNestedScrollingEnabled(false);
        mListView.setHasFixedSize(false);

        // One drawable instance serves as the background of all three buttons below: a rectangle
        // with 8 px rounded corners and a 3 px border in the dark primary color.
        GradientDrawable shape =  new GradientDrawable();
        shape.setCornerRadius( 8 );
        shape.setStroke(3, RSApplication.getPrimaryColorDarkStd());

        Button turnOnLocation = findViewById(R.id.turnOnLocation);
        turnOnLocation.setTextColor(RSApplication.getPrimaryColorDarkStd());
        turnOnLocation.setBackground(shape);

        Button turnOnNotifications = findViewById(R.id.turnOnNotifications);
        turnOnNotifications.setTextColor(RSApplication.getPrimaryColorDarkStd());
        turnOnNotifications.setBackground(shape);

        Button startSaving = findViewById(R.id.start_saving_button);
        startSaving.setTextColor(RSApplication.getPrimaryColorDarkStd());
        startSaving.setBackground(shape);

        // Keeps the soft keyboard hidden when the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * The display width sets the slide distance. On a 1080-pixel-wide screen the notification
     * panel is placed at x = 1080 and animated to translation 0, while the location panel is
     * animated to translation -1080, off the left edge.
     */
    public void showNotificationView() {
        int width = getWindowManager().getDefaultDisplay().getWidth();

        notificationView.setX(width);
        notificationView.setVisibility(View.VISIBLE);
        locationView.animate().translationX(0).translationX(0 - width).start();
        notificationView.animate().translationX(width).translationX(0).start();
    }

    /**
     * Performs the same slide as showNotificationView, one step later, then shows the spinner and
     * starts the first top-stores request, so the list loads only once the user reaches the last
     * step.
     */
    public void showFavoritesView() {
        int width = getWindowManager().getDefaultDisplay().getWidth();

        favoritesView.setX(width);
        favoritesView.setVisibility(View.VISIBLE);
        notificationView.animate().translationX(0).translationX(0 - width).start();
        favoritesView.animate().translationX(width).translationX(0).start();

        initialLoad.setVisibility(View.VISIBLE);

        GarteFenAPI.getInstance().getTopStores(callback);
    }

    /**
     * Asks the application to register for location, then moves to the notification step at once.
     */
    public void turnOnLocation(View view) {
        RSApplication.getInstance().registerForLocation();

        showNotificationView();
    }

    /**
     * Records the skip with the application before moving on; skipping differs from turning
     * location on only in that call.
     */
    public void skipOnLocation(View view) {
        RSApplication.getInstance().skipLocation();

        showNotificationView();
    }

    public void turnOnNotifications(View view) {
        RSApplication.getInstance().registerForNotifications(this);

        showFavoritesView();
    }

    /**
     * Skipping notifications makes no application call; it only moves to the favorites step.
     */
    public void skipOnNotifications(View view) {
        showFavoritesView();
    }

    /**
     * Opens the main activity without finishing this one.
     */
    public void startSaving(View view) {
        Intent mainIntent = new Intent(this,
                RSMainActivity.class);
        startActivity(mainIntent);
    }

    /**
     * Hands the stores to the adapter and clears both loading indicators.
     */
    @Override
    public void onStoreCallback(ArrayList<RSStore> stores) {
        adapter.addData(stores);

        refreshLayout.setRefreshing(false);
        initialLoad.setVisibility(View.GONE);

    }

    /**
     * An error clears the same indicators and shows the message in a long toast.
     */
    @Override
    public void onAPIErrorCallback(String error) {
        refreshLayout.setRefreshing(false);
        initialLoad.setVisibility(View.GONE);

        Toast.makeText(RSApplication.getInstance(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void completeCheckin(RSCheckin checkin) {

    }

    @Override
    public void onStoreDetailCallback(RSStore store) {

    }

    @Override
    public void onStoreExpandedDetailCallback(RSStoreExpanded store) {

    }

    @Override
    public void optInSuccess() {

    }

    @Override
    public void optOutSuccess() {

    }
}
