/*
 * Checks the user in at a store passed in the launching intent and shows the server's answer.
 * onCreate styles a scan button and calls GarteFenAPI.locationCheckin right away. The
 * RSResponseStore callback then reaches completeCheckin, which broadcasts reward updates, fills in
 * the title and message, and shows the scan button only when the user can neither redeem nor has
 * checked in today. The button opens RSQRCodeActivity; onResume then reads any QR code held by
 * RSApplication, sends a QR-code check-in through the same callback, and clears the held code.
 * Errors hide the spinner and open a dismissible dialog.
 */
package com.gartefen.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartefen.R;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSCheckin;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSStoreExpanded;
import com.gartefen.api.response.RSResponseStore;
import com.gartefen.api.response.RSResponseStoreI;

import java.util.ArrayList;

public class RSCheckinActivity extends RSBaseActivity implements RSResponseStoreI {

    private RSStore store;
    private RSResponseStore callback;
    private TextView checkinTitle;
    private TextView checkinMessage;
    private Button qrCodeButton;
    private int PICK_IMAGE_REQUEST = 1;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (RSApplication.getInstance().supportsLightNavigation()) {
                getWindow().setNavigationBarColor(RSApplication.getPrimaryColorStd());
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }

        Intent intent = getIntent();
        // The "store" extra is required, because its storeId is read here in onCreate and again in
        // onResume.
        store = intent.getParcelableExtra("store");
        // One callback instance serves both the first check-in and any later QR-code check-in.
        callback = new RSResponseStore(this);

        setContentView(R.layout.rs_activity_checkin);

        checkinTitle = findViewById(R.id.checkin_title);
        checkinMessage = findViewById(R.id.checkin_message);

        setupToolbar(null);

        progressBar = findViewById(R.id.inital_load);
        try {
            // The spinner is tinted white so it shows on the primary-color background; a tint
            // failure is ignored.
            progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }catch (Exception e) {

        }
        // The spinner stays visible until completeCheckin or onAPIErrorCallback hides it.
        progressBar.setVisibility(View.VISIBLE);

        // Button background: dark primary fill, corners rounded by 8 px and a 2 px white outline.
        GradientDrawable shape =  new GradientDrawable();
        shape.setColor(RSApplication.getPrimaryColorDarkStd());
        shape.setCornerRadius(8);
        shape.setStroke(2, Color.WHITE);

        qrCodeButton = findViewById(R.id.checkin_button);
        qrCodeButton.setTextColor(getResources().getColor(R.color.white));
        // The button stays hidden until the check-in answer shows that a QR scan is needed.
        qrCodeButton.setVisibility(View.GONE);

        // setBackground needs API 16, so older devices use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            qrCodeButton.setBackgroundDrawable(shape);
        } else {
            qrCodeButton.setBackground(shape);
        }

        qrCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanQRCode(v);
            }
        });

        FrameLayout background = findViewById(R.id.background_view);
        background.setBackgroundColor(RSApplication.getPrimaryColorStd());

        GarteFenAPI.getInstance().locationCheckin(store.storeId, callback);
    }

    @Override
    public void onStoreCallback(ArrayList<RSStore> storeList) {

    }

    @Override
    public void onStoreExpandedDetailCallback(RSStoreExpanded store) {

    }

    @Override
    public void onStoreDetailCallback(RSStore store) {

    }

    @Override
    public void completeCheckin(RSCheckin checkin) {

        // The local broadcasts "update_rewards" and "new_reward" reach receivers in this process,
        // and both can fire for a single check-in.
        if(checkin.canRedeem){
            Intent intent = new Intent("update_rewards");
            LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(intent);
        }

        if (checkin.hasNewReward) {
            Intent intent = new Intent("new_reward");
            LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(intent);
        }

        checkinTitle.setText(checkin.answerTitle);
        checkinMessage.setText(checkin.answerMessage);
        // If canRedeem and hasCheckedInToday are both false, the scan button is shown; if either
        // one is true, it stays hidden.
        if (!checkin.canRedeem && !checkin.hasCheckedInToday) {
            qrCodeButton.setVisibility(View.VISIBLE);
        } else {
            qrCodeButton.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAPIErrorCallback(String message) {
        progressBar.setVisibility(View.GONE);
        // Errors show as a light alert dialog whose Okay button only cancels it; the back key also
        // dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);

        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Okay",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void optOutSuccess() {

    }

    @Override
    public void optInSuccess() {

    }

    /**
     * startActivity returns no result here, so a scanned code is picked up in onResume instead.
     */
    public void scanQRCode(View v) {
        Intent intent = new Intent(this, RSQRCodeActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so a code already held at that point is sent
        // next to the first check-in; when no code is held, nothing extra is sent.
        String code = RSApplication.getInstance().getQRCode();
        if(code != null) {
            progressBar.setVisibility(View.VISIBLE);
            GarteFenAPI.getInstance().locationQRCodeCheckin(store.storeId, code, callback);
        }
        // The held code is cleared on every resume, so each code is sent at most once even if the
        // activity resumes again.
        RSApplication.getInstance().setQRCode(null);
    }

}
