/*
 * Asks the application for its style and, once that is ready, opens whichever screen
 * UCApplication.getNextView picks, then finishes itself. On Android O and later it paints the
 * navigation bar black and sets the light-navigation flag while it waits.
 */
package com.raldazo.raldazo.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.gartefen.events.RSApplicationStyleEvent;
import com.gartefen.events.RSApplicationStyleEventI;
import com.gartefen.view.RSActivity;
import com.gartefen.view.RSApplication;

public class SplashScreenActivity extends RSActivity implements RSApplicationStyleEventI {
    RSApplicationStyleEvent callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callback = new RSApplicationStyleEvent(this);
        RSApplication.getInstance().getApplicationStyle(callback);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(0xFF000000);

            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onApplicationStyleReady(Boolean supportsLightNavigation) {
        Intent mainIntent = new Intent(this,
                UCApplication.getNextView());
        startActivity(mainIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing takes the splash off the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    @Override
    public void onApplicationStyleError(String error) {

    }
}
