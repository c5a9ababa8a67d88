/*
 * Shows the user's referral code and QR image. onCreate starts a share request, shows the spinner
 * and disables the share button. onShareCallback stores the returned share, fills in the code and
 * QR image, hides the spinner and enables the button, while an error hides the spinner and shows a
 * dismissible dialog instead. The stored share then feeds both click handlers: one opens its QR
 * code on a separate screen, and the other sends its message and link through the system share
 * chooser.
 */
package com.gartefen.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.gartefen.R;
import com.gartefen.api.RSBitmapCache;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSShare;
import com.gartefen.api.response.RSResponseShare;
import com.gartefen.api.response.RSResponseShareI;

public class RSShareToEarnActivity extends RSBaseActivity implements RSResponseShareI
{
    private RSResponseShare callback;
    /**
     * Null until onShareCallback stores the server's reply.
     */
    private RSShare share;
    private RSNetworkImageView shareQRCode;
    private ImageLoader imageLoader;
    private ProgressBar progressBar;
    private TextView referralCode;
    private Button referral_btn;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        RSBitmapCache cache = new RSBitmapCache();
        // The QR image loads through the app-wide Volley queue.
        imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), cache);
        callback = new RSResponseShare(this);

        setContentView(R.layout.rs_activity_share_to_earn);

        setupToolbar("Share");

        // From API 26, and only when the app supports light navigation, the navigation bar takes
        // the primary color and all system UI flags are reset to 0.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if(RSApplication.getInstance().supportsLightNavigation())
            {
                getWindow().setNavigationBarColor(RSApplication.getPrimaryColorStd());
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }

        FrameLayout header = findViewById(R.id.background_view);
        header.setBackgroundColor(RSApplication.getPrimaryColorStd());

        referralCode = findViewById(R.id.share_code);
        referralCode.requestFocus();

        progressBar = findViewById(R.id.inital_load);

        try
        {
            // Tinting is best effort; any failure keeps the default color.
            progressBar.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP);
        }
        catch(Exception e){}

        progressBar.setVisibility(View.VISIBLE);

        // Rounded outline with a 2-pixel white stroke for the share button.
        GradientDrawable polyBack = new GradientDrawable();
        polyBack.setCornerRadius(8.0f);
        polyBack.setStroke(2, Color.WHITE);

        shareQRCode = findViewById(R.id.shareQRCode);

        referral_btn = findViewById(R.id.share_btn);

        referral_btn.setTextColor(getResources().getColor(R.color.white));
        // Stays disabled until onShareCallback enables it.
        referral_btn.setEnabled(false);

        // setBackground exists only from API 16.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            referral_btn.setBackgroundDrawable(polyBack);
        }
        else
        {
            referral_btn.setBackground(polyBack);
        }

        // The reply arrives in onShareCallback or onAPIErrorCallback.
        GarteFenAPI.getInstance().shareApp(callback);
    }

    /**
     * share is set only by onShareCallback. Before that it is null, and a tap does nothing.
     */
    public void showReferralQRCode(View view)
    {
        if (share == null) return;

        Intent qr = new Intent(this, RSBarcodeActivity.class);
        // The QR image URL goes under the "barcode" key, the same URL this screen loads.
        qr.putExtra("barcode", share.shareQRCode);
        qr.putExtra("title","QR Code");
        startActivity(qr);
    }

    @Override
    public void onShareCallback(RSShare share)
    {
        this.share = share;

        progressBar.setVisibility(View.GONE);

        referralCode.setText(share.shareReferralCode);
        // Loaded from that URL through the Volley image loader.
        shareQRCode.setImageUrl(share.shareQRCode, imageLoader);

        referral_btn.setEnabled(true);
    }

    @Override
    public void onAPIErrorCallback(String message)
    {
        // The button stays disabled after an error, since only onShareCallback enables it.
        progressBar.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setMessage(message);

        builder.setCancelable(true);

        builder.setPositiveButton(
                "Okay",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Closes the dialog; setCancelable also lets Back close it.
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void shareApp(View view)
    {
        Intent myIntent = new Intent();
        myIntent.setAction(Intent.ACTION_SEND);
        // Message and URL joined by one space.
        myIntent.putExtra(Intent.EXTRA_TEXT, share.shareMessage+" "+share.shareURL);
        myIntent.setType("text/plain");
        startActivity(Intent.createChooser(myIntent, "Refer to:"));
    }
}
