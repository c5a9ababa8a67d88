/*
 * Shows a barcode image on a screen tinted with the app's primary color, loading the image from a
 * URL passed in the launching intent. onCreate sets up the toolbar, builds a Volley ImageLoader
 * backed by an RSBitmapCache, and hands the URL to the network image view along with an
 * RSResponseImage wrapped around this activity. That wrapper reports back through
 * completeImageLoad, which hides the loading bar, or through onAPIErrorCallback, which shows a
 * toast.
 */
package com.gartefen.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.gartefen.R;
import com.gartefen.api.RSBitmapCache;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.response.RSResponseImage;
import com.gartefen.api.response.RSResponseImageI;

public class RSBarcodeActivity extends RSBaseActivity implements RSResponseImageI {

    private ImageLoader imageLoader;
    private RSResponseImage callbackImage;
    private RSNetworkImageView barcodeImage;
    private ProgressBar loadingbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // On API 26 and up, if the app reports light-navigation support, the navigation bar takes
        // the primary color and the UI flags are reset to 0. This replaces the white, light
        // navigation bar that RSBaseActivity.onCreate set just before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (RSApplication.getInstance().supportsLightNavigation()) {
                getWindow().setNavigationBarColor(RSApplication.getPrimaryColorStd());
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }

        setContentView(R.layout.rs_activity_barcode);

        RSBitmapCache bitmapCache = new RSBitmapCache();
        Intent intent = getIntent();
        String barcode = intent.getStringExtra("barcode");
        String title = intent.getStringExtra("title");

        // A missing or empty "title" extra falls back to "Barcode".
        title = (title == null || title.isEmpty()) ? "Barcode" : title;
        setupToolbar(title);
        makeToolbarFlat();
        FrameLayout background = findViewById(R.id.background_view);
        background.setBackgroundColor(RSApplication.getPrimaryColorStd());

        imageLoader = new ImageLoader(Volley.newRequestQueue(this), bitmapCache);

        callbackImage = new RSResponseImage(this);

        barcodeImage = findViewById(R.id.redeemCodeImage);
        loadingbar = findViewById(R.id.couponLoadingBar);
        // The "barcode" extra is used directly as the image URL, and load results come back
        // through callbackImage.
        barcodeImage.setImageUrl(barcode, imageLoader, "barcodeImage", callbackImage);
    }

    @Override
    public void completeImageLoad(Bitmap bitmap, String message) {
        // The bitmap and message are ignored; a finished load only hides the loading bar.
        loadingbar.setVisibility(View.GONE);
    }

    @Override
    public void onAPIErrorCallback(String message) {
        Toast.makeText(RSApplication.getInstance(), message, Toast.LENGTH_LONG).show();
    }
}
