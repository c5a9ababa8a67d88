/*
 * Scans one barcode with the zxing scanner view, passes its text to RSApplication.setQRCode and
 * then closes. The stored code is reset to null before scanning. decodeSingle delivers at most one
 * result to the callback. CaptureManager receives each lifecycle step and the saved state, so the
 * camera starts, pauses and stops with the activity.
 */
package com.gartefen.view;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.gartefen.R;

import java.util.List;

public class RSQRCodeActivity  extends RSBaseActivity  {

    /** Scanner Variables */
    private DecoratedBarcodeView barcodeScannerView;
    private CaptureManager capture;
    private BeepManager beepManager;

    /**
     * On a result: beep and vibrate, store the decoded text in the application for the caller to
     * read, and close.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult potentialCode) {
            beepManager.playBeepSoundAndVibrate();
            RSApplication.getInstance().setQRCode(potentialCode.getText());
            RSQRCodeActivity.this.onBackPressed();
        }
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Change bottom bar for Android O
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && RSApplication.getInstance().supportsLightNavigation()) {
            // On API 26 and later, when light navigation is supported, the navigation bar is made
            // black and the UI visibility flags are cleared.
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
            getWindow().getDecorView().setSystemUiVisibility(0);
        }

        // Clears any earlier code, so a scan closed without a result leaves null rather than a
        // stale value.
        RSApplication.getInstance().setQRCode(null);
        setContentView(R.layout.rs_activity_qr_code);

        /** Setup toolbar */
        setupToolbar("Check-In");

        /**  Setup scanners */
        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        barcodeScannerView.decodeSingle(callback);
        barcodeScannerView.setStatusText("");

        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        beepManager = new BeepManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp(){
        // The toolbar's up arrow acts like back.
        this.onBackPressed();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view handles keys first; keys it does not handle fall through to the default
        // handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
