/*
 * Form that sends a merchant suggestion. suggestMerchant checks the typed name, shows the spinner,
 * and posts it through GarteFenAPI with an RSResponseVoid that wraps this activity. On completion,
 * a local "sent_suggestion" broadcast goes out and the screen closes. On error, the spinner hides
 * and an alert shows the message. The keyboard is hidden on sending and on leaving.
 */
package com.gartefen.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.gartefen.R;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.response.RSResponseVoid;
import com.gartefen.api.response.RSResponseVoidI;

public class RSSuggestActivity extends RSBaseActivity implements RSResponseVoidI {

    private EditText merchantSuggestion;
    private ProgressBar progressBar;

    private RSResponseVoid callback;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideKeyboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        callback = new RSResponseVoid(this);

        setContentView(R.layout.rs_activity_suggest);
        setupToolbar("Suggest");

        merchantSuggestion = findViewById(R.id.merchant_suggestion);
        // The name field takes focus as soon as the screen opens.
        merchantSuggestion.requestFocus();

        progressBar = findViewById(R.id.inital_load);

        try {
            progressBar.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP);
        }catch(Exception e){}

        FrameLayout container= findViewById(R.id.sendButtonContainer);
        ViewCompat.setElevation(container, 24);

        Button sendButton = findViewById(R.id.sendButton);

        // Outlined button look: the corner radius of 4 and the stroke width of 2 are in pixels,
        // drawn in the primary colour.
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(4);
        gd.setStroke(2, RSApplication.getPrimaryColorStd());

        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            sendButton.setBackgroundDrawable(gd);
        }else{
            sendButton.setBackground(gd);
        }

        sendButton.setTextColor(RSApplication.getPrimaryColorStd());

    }

    public void suggestMerchant(View v){
        merchantSuggestion.setError(null);

        String merchantValue = merchantSuggestion.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Names of four characters or fewer are rejected. For example, "Shop" (4) fails and
        // "Shops" (5) passes. Spaces count, since the text is not trimmed.
        if (!isMerchantNameValid(merchantValue)) {
            merchantSuggestion.setError("Please provide a merchant name");
            focusView = merchantSuggestion;
            cancel = true;
        }

        if (cancel) {
            // Invalid input; focus the field with the error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner and send the suggestion.
            progressBar.setVisibility(View.VISIBLE);

            // The request is sent only after validation passes, and the spinner stays up until
            // complete or onAPIErrorCallback hides it.
            GarteFenAPI.getInstance().sendMerchantSuggestion(merchantValue, callback);

            hideKeyboard();

        }
    }

    private boolean isMerchantNameValid(String merchantName) {
        return merchantName.length() > 4;
    }

    /**
     * Overload taking a View so it can be bound as a click handler; the argument is ignored.
     */
    public void hideKeyboard(View v){
        hideKeyboard();
    }
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // Without a focused view there is no window token to use, so nothing is done.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void complete(Boolean success) {
        Intent intent = new Intent ("sent_suggestion");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RSApplication.getInstance().getContext());
        manager.sendBroadcast(intent);

        progressBar.setVisibility(View.GONE);

        onBackPressed();
    }

    @Override
    public void onAPIErrorCallback(String error) {
        progressBar.setVisibility(View.GONE);
        // The alert is cancelable, and "Okay" simply dismisses it, leaving the user on the form to
        // try again.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setMessage(error);
        builder.setCancelable(true);

        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();


            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
