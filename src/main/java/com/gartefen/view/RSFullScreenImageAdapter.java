/*
 * Shows photos passed in the intent as a black, full-screen pager that can be swiped, opening at a
 * chosen index, with an "n of total" counter. onCreate styles the window and toolbar, reads the
 * "photos" list and "index", and then attaches a FragmentStatePagerAdapter. That adapter builds
 * one page fragment per position from the shared photos list. A page-change listener keeps the
 * counter in step as the user swipes. photos must be read before the adapter is attached, because
 * getCount and getItem both read it.
 */
package com.gartefen.view;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gartefen.R;
import com.gartefen.api.model.RSPhoto;
import com.gartefen.fragments.RSScreenPageFragment;
import com.gartefen.util.ZoomOutPageTransformer;

import java.util.ArrayList;

/**
 * Fullscreen image adapter activity
 * Receives an arrayList of photos and the index of the target photo
 * and shows them in a fullscreen view pager that can be swiped
 * right and left.
 */
public class RSFullScreenImageAdapter extends RSMinimalActivity {

    private ArrayList<RSPhoto> photos;
    private TextView currentCount;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();

        /** Black status bar and task description on lollipop and above **/
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect when the window draws the system bar backgrounds
            // and the status bar is not translucent, so this flag is added and the other is
            // cleared first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.BLACK);

            Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
            // Colors this task's entry in the recent-apps screen with the app title, the launcher
            // icon and the dark primary color.
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(RSApplication.getApplicationTitle(), icon, RSApplication.getPrimaryColorDarkStd());
            setTaskDescription(taskDesc);
        }

        /** Show the home classic home icon and toolbar **/
        setContentView(R.layout.rs_activity_fullscreen_slider);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Any failure while setting up the toolbar is swallowed, so the pager still opens
            // without a working toolbar.
            try {
                toolbar.setBackgroundColor(getResources().getColor(R.color.black_cover));
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                setSupportActionBar(toolbar);
                getSupportActionBar().setTitle("Photos");
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Routes the toolbar arrow to onBackPressed, which only delegates to the
                        // default, so the arrow behaves like the back key.
                        onBackPressed();
                    }
                });
            } catch (Exception e) {
            }
        }

        /** Black navigation bar where light navigation is supported **/
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if(RSApplication.getInstance().supportsLightNavigation()) {
                getWindow().setNavigationBarColor(this.getResources().getColor(R.color.black));
                // Passing 0 clears every system UI flag, including the light-navigation one, so
                // the navigation icons draw light on the black bar.
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }

        /** Get the photos and index **/
        Intent intent = getIntent();
        photos = intent.getParcelableArrayListExtra("photos");
        // A missing extra gives 0, so the pager then opens on the first photo.
        int index = intent.getIntExtra("index", 0);

        currentCount = findViewById(R.id.current_count);

        /** Instantiate a ViewPager and a PagerAdapter. **/
        mPager = findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mPager.setBackgroundColor(Color.BLACK);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so selecting position 2 of 5 photos shows "3 of 5".
                currentCount.setText(Integer.toString(position + 1) + " of " + photos.size());
            }
        });
        mPager.setCurrentItem(index);
        // No page-selected event fires for the page already shown (the first), so the count is set here.
        currentCount.setText(Integer.toString(mPager.getCurrentItem() + 1) + " of " + photos.size());
    }

    @Override
    public void onBackPressed() {super.onBackPressed();}

    /** Pager adapter **/
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * FragmentStatePagerAdapter keeps only pages near the current one and saves the state of
         * the rest, which keeps memory bounded when the gallery is long.
         */
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built fresh from its photo and position, so pages the adapter dropped
            // can be rebuilt on demand.
            return RSScreenPageFragment.Companion.newInstance(photos.get(position), position);
        }

        @Override
        public int getCount() {
            // The page count follows the photos list read in onCreate.
            return photos.size();
        }
    }
}
