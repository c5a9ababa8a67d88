/*
 * Scans one check-in code with the ZXing embedded scanner, sends its text to
 * GarteFenAPI.scanToCheckin, and routes the reply to a matching screen. The BarcodeCallback field
 * pauses the camera, beeps and swaps the scanner view for the codeLoading overlay before the
 * request goes out, while callbackSearch and callbackMetric wrap this activity as their listener.
 * onSearchCallback leaves the scanner and opens a screen for the first non-empty part of the
 * RSStackedView. onAPIErrorCallback toasts the error and re-arms the scanner. The CaptureManager
 * gets onResume, onPause, onDestroy and onSaveInstanceState from the overrides below.
 */
package com.gartefen.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.gartefen.R;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSAdvertisement;
import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSEvent;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.response.RSResponseMetric;
import com.gartefen.api.response.RSResponseMetricI;
import com.gartefen.api.response.RSResponseSearch;
import com.gartefen.api.response.RSResponseSearchI;

import java.util.List;

public class RSQuickCheckinActivity extends RSBaseActivity implements RSResponseSearchI, RSResponseMetricI {

    private DecoratedBarcodeView barcodeScannerView;
    /**
     * Overlay shown in place of the scanner while a scanned code is being checked; tinted with the
     * standard primary colour in onCreate.
     */
    private FrameLayout codeLoading;
    private BeepManager beepManager;
    /**
     * Wraps this activity for scanToCheckin replies; created once in onCreate and reused each time
     * the scanner is re-armed.
     */
    private RSResponseSearch callbackSearch;
    /**
     * Drives the camera; it is initialised from the launching intent and saved state, so it needs
     * the lifecycle forwarding below.
     */
    private CaptureManager capture;
    /**
     * Passed to recordMetric when an advertisement result is opened.
     */
    private RSResponseMetric callbackMetric;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Android O and later, when the app reports light navigation support, the navigation
        // bar is painted black and all system UI visibility flags are reset to 0.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (RSApplication.getInstance().supportsLightNavigation()) {
                getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
        // Clears any code held by the application before a new scan starts.
        RSApplication.getInstance().setQRCode(null);

        setContentView(R.layout.rs_activity_qr_code);

        setupToolbar("Scan Check-In code");

        callbackSearch = new RSResponseSearch(this);
        callbackMetric = new RSResponseMetric(this);

        codeLoading = findViewById(R.id.codeLoading);
        codeLoading.setBackgroundColor(RSApplication.getPrimaryColorStd());

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        barcodeScannerView.setStatusText("");
        // decodeSingle delivers one result and then stops decoding; the callback field is already
        // set here because field initialisers run when the activity object is constructed, before
        // onCreate.
        barcodeScannerView.decodeSingle(callback);
        capture = new CaptureManager(this, barcodeScannerView);
        // Reads scanner options from the launching intent and restores scanner state from
        // savedInstanceState when the activity is recreated.
        capture.initializeFromIntent(getIntent(), savedInstanceState);

        beepManager = new BeepManager(this);

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Forwarded so the camera preview follows the activity; onPause and onDestroy below do the
        // same for pausing and teardown.
        capture.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lets CaptureManager store its own state in the bundle that initializeFromIntent reads
        // back on recreation.
        capture.onSaveInstanceState(outState);
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back key.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets first pick of key presses; only keys it does not consume reach the
        // default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);

    }

    @Override
    public void onSearchCallback(RSStackedView stackedView) {


        // Runs before any routing, so the scanner is left first; onAPIErrorCallback relies on
        // isFinishing to tell a late metric failure from a failed scan.
        onBackPressed();

        // Only the first non-empty branch runs, in the order stores, coupons, events,
        // advertisements, message, external link, check-in, and only item 0 of a list is used; no
        // stores and two coupons opens the first coupon. Every list must be non-null, since size()
        // is called on it.
        if (stackedView.stores.size() > 0) {
            RSStore selectedStore = stackedView.stores.get(0);
            // storeIsLocal picks the expanded store screen, which alone also receives the check-in
            // when present; other stores open the plain store screen.
            if (selectedStore.storeIsLocal) {
                Intent expandedStoreScreen = new Intent(RSQuickCheckinActivity.this, RSStoreExpandedActivity.class);

                expandedStoreScreen.putExtra("store", selectedStore);

                if (stackedView.checkin != null) {
                    expandedStoreScreen.putExtra("checkin", stackedView.checkin);
                }

                startActivity(expandedStoreScreen);
            } else {
                Intent storeScreen = new Intent(RSQuickCheckinActivity.this, RSStoreActivity.class);
                storeScreen.putExtra("store", selectedStore);
                startActivity(storeScreen);
            }
        }
        else if (stackedView.coupons.size() > 0 ) {
            RSCoupon coupon = stackedView.coupons.get(0);
            Intent couponOfferScreen = new Intent(RSQuickCheckinActivity.this, RSCouponDetailActivity.class);
            couponOfferScreen.putExtra("coupon", coupon);
            startActivity(couponOfferScreen);
        }
        else if (stackedView.events.size() > 0 ) {
            RSEvent event = stackedView.events.get(0);
            Intent eventScreen = new Intent(RSQuickCheckinActivity.this, RSEventActivity.class);
            eventScreen.putExtra("event",event);
            if (stackedView.checkin != null) {
                eventScreen.putExtra("checkin", stackedView.checkin);
            }

            startActivity(eventScreen);
        }
        else if (stackedView.advertisements.size() > 0) {
            RSAdvertisement advertisement = stackedView.advertisements.get(0);

            // The click metric is recorded first, even when the link is null or empty and no page
            // opens.
            GarteFenAPI.getInstance().recordMetric("advertisingClick", advertisement.adRecordLink, callbackMetric);

            // Only a non-empty link is opened, by whatever app handles ACTION_VIEW for that URI.
            if (advertisement.adRecordLink != null && !advertisement.adRecordLink.isEmpty()) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisement.adRecordLink));
                startActivity(i);
            }
        }
        else if (stackedView.message != null) {

            Intent messageScreen = new Intent(this.getApplicationContext(), RSMessageDetailActivity.class);
            messageScreen.putExtra("chat", stackedView.message);
            startActivity(messageScreen);
        }
        else if ( stackedView.externalLink != null) {

            Intent linkScreen = new Intent(this.getApplicationContext(), RSNotificationLinkActivity.class);
            linkScreen.setAction(Intent.ACTION_MAIN);
            linkScreen.addCategory(Intent.CATEGORY_LAUNCHER);
            linkScreen.putExtra("webURL", stackedView.externalLink);
            // The page title is the current affiliate's application title.
            linkScreen.putExtra("pageTitle",RSApplication.getInstance().getCurrentAffiliate().applicationTitle);
            startActivity(linkScreen);

        }
        else if (stackedView.checkin != null ) {
            // With no other content, the check-in's answerMessage shows as a success toast when a
            // new reward was earned and as a warning otherwise, on the activity from
            // getToastActivity rather than this one.
            if (stackedView.checkin.hasNewReward == true) {
                RSApplication.getInstance().toastSuccess(RSApplication.getInstance().getToastActivity(), stackedView.checkin.answerMessage);
            }
            else {
                RSApplication.getInstance().toastWarning(RSApplication.getInstance().getToastActivity(), stackedView.checkin.answerMessage);
            }

        }

        // Independent of the branches above: any reply with a redeem title also shows a
        // dismissable dialog with redeemUserMessage, built on the toast activity.
        if (stackedView.redeemMessageTitle != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(RSApplication.getInstance().getToastActivity());
            builder.setMessage(
                    stackedView.redeemUserMessage
            );

            builder.setTitle(stackedView.redeemMessageTitle);
            builder.setCancelable(true);
            builder.setNeutralButton(
                    android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    /**
     * Left empty; nothing in this activity reacts to this reply.
     */
    public void onAddCouponCallback(Boolean aBoolean) {

    }

    public void onCouponDetailCallback(RSCoupon coupon) {

    }

    @Override
    public void onAPIErrorCallback(String errorDescription) {
        // Every API error, from the check-in request or from the metric, is shown as a long toast
        // first.
        Toast.makeText(this, errorDescription, Toast.LENGTH_LONG).show();

        // A failed check-in brings the scanner back for another code. A failed metric arrives after
        // the screen has closed, so it leaves the scanner alone.
        if (!isFinishing()) {
            codeLoading.setVisibility(View.GONE);
            barcodeScannerView.setVisibility(View.VISIBLE);
            barcodeScannerView.decodeSingle(callback);
            barcodeScannerView.resume();
        }
    }

    public void onCouponForStoreCallback(RSStackedView stackedView) {

    }

    /**
     * Fires once per decodeSingle call, which is why the error path calls decodeSingle again.
     */
    private BarcodeCallback callback = new BarcodeCallback() {

        @Override
        public void barcodeResult(BarcodeResult result) {

            // Pausing first stops the camera before the request runs; onAPIErrorCallback resumes
            // it when the check-in fails.
            barcodeScannerView.pause();

            beepManager.playBeepSoundAndVibrate();

            codeLoading.setVisibility(View.VISIBLE);
            barcodeScannerView.setVisibility(View.GONE);

            // The decoded text is sent unchanged; the reply comes back through callbackSearch to
            // onSearchCallback, or to onAPIErrorCallback on failure.
            GarteFenAPI.getInstance().scanToCheckin(result.getText(),callbackSearch);



        }

        // Candidate points found during scanning are ignored.
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    public void onShareURLCallback(String response) {

    }

    /**
     * A recorded metric needs no reaction here; only failures surface, through the toast in
     * onAPIErrorCallback.
     */
    @Override
    public void onMetricRecordCallback(Boolean aBoolean) {

    }
}
