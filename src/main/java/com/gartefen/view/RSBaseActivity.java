/*
 * Base class for the app's activities that applies shared theming from RSApplication. onCreate
 * colors the status bar and the recent-apps entry, tries to set up a toolbar, and makes the
 * navigation bar light on API 26 and up. setupToolbar and makeToolbarFlat look up R.id.toolbar on
 * every call, so subclasses call them again after their own setContentView. Subclasses with
 * colored screens override the navigation bar after calling super.onCreate.
 */
package com.gartefen.view;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gartefen.R;

public class RSBaseActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        // Any exception from the default back handling is swallowed, so a failing back press
        // leaves the activity open instead of crashing it.
        try {
            super.onBackPressed();
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        // Status bar color and TaskDescription need API 21. The system-bar-backgrounds flag must
        // be set and translucent status cleared for setStatusBarColor to show.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(RSApplication.getPrimaryColorStd());

            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            // The recent-apps entry shows the app title, the launcher icon and the dark primary
            // color.
            ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(RSApplication.getApplicationTitle(),
                    bm, RSApplication.getPrimaryColorDarkStd());
            setTaskDescription(td);
        }

        setupToolbar(null);
        // On API 26 and up the navigation bar turns white with dark icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.white));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    public void makeToolbarFlat() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Does nothing when the current layout has no R.id.toolbar; a failure to set elevation is
        // ignored and the shadow is kept.
        if(toolbar != null) {
            try {
                toolbar.setElevation(0.0f);
            } catch (Exception e) {

            }
        }
    }

    public void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if(toolbar != null) {
            // Any exception during setup is ignored, which can leave the toolbar only partly
            // configured.
            try {
                toolbar.setBackgroundColor(RSApplication.getPrimaryColorStd());
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                setSupportActionBar(toolbar);
                getSupportActionBar().setTitle(title);

                // The up arrow calls onBackPressed, so it behaves like the system back button,
                // including the swallowed exceptions.
                toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        onBackPressed();
                    }
                });
            } catch (Exception e) {

            }
        }
    }
}
