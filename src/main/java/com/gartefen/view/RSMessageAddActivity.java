/*
 * Shows a form for writing a first message to one store and sends it through
 * GarteFenAPI.messageStartStore. The store arrives as a parcelable intent extra read in onCreate,
 * and askForHelp reads its storeId after checking the text length. The RSResponseVoid wrapper
 * created in onCreate reports back to complete or to onAPIErrorCallback. complete broadcasts
 * "update_rewards" locally, closes the screen and toasts, while onAPIErrorCallback shows the error
 * in a dialog.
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
import com.gartefen.api.model.RSStore;
import com.gartefen.api.response.RSResponseVoid;
import com.gartefen.api.response.RSResponseVoidI;

public class RSMessageAddActivity extends RSBaseActivity implements RSResponseVoidI {

    private ProgressBar progressBar;
    private EditText messageInput;
    private RSResponseVoid callback;
    /**
     * The store the message goes to is set only from the "store" extra, so the launching intent
     * must carry one before askForHelp runs.
     */
    private RSStore store;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes the keyboard after the screen is left, whether by back or after a successful
        // send.
        hideKeyboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callback = new RSResponseVoid(RSMessageAddActivity.this);

        setContentView(R.layout.rs_activity_message_add);

        store = getIntent().getParcelableExtra("store");

        setupToolbar("Send Message");

        messageInput = findViewById(R.id.referral_code);
        messageInput.requestFocus();

        progressBar = findViewById(R.id.inital_load);
        try {
            // Applies the primary-colour tint to the spinner; failures here are ignored and leave
            // the default look.
            progressBar.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {

        }

        FrameLayout frameLayout = findViewById(R.id.sendButtonContainer);
        ViewCompat.setElevation(frameLayout, 24.0f);


        Button sendButton = findViewById(R.id.sendButton);

        // Outline button: 4-pixel rounded corners, a 2-pixel primary-colour stroke, and no fill
        // colour.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(4);
        shape.setStroke(2, RSApplication.getPrimaryColorStd());
        // Devices below API 16 lack setBackground and take the older setBackgroundDrawable
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            sendButton.setBackgroundDrawable(shape);
        } else {
            sendButton.setBackground(shape);
        }
        sendButton.setTextColor(RSApplication.getPrimaryColorStd());


    }

    /**
     * Validates the entered message and sends it to the store
     *
     * @param view view object associated with the button
     */
    public void askForHelp(View view) {
        // Drops the error from a previous attempt before checking again.
        messageInput.setError(null);

        String message = messageInput.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (!isMessageValid(message)) {
            messageInput.setError("Please include a message");
            focusView = messageInput;
            cancel = true;
        }

        if (cancel) {
            // Nothing is sent for a short message; the field regains focus so its error shows.
            focusView.requestFocus();
        } else {
            // The spinner stays shown until one of the two callbacks hides it.
            progressBar.setVisibility(View.VISIBLE);
            // The store id and raw text go in one call, and the result returns through callback.
            GarteFenAPI.getInstance().messageStartStore(store.storeId, message, callback);
            hideKeyboard();
        }
    }

    /**
     * Checks if the text is longer than 4 characters
     *
     * @param message given text
     * @return is the text valid
     */
    private boolean isMessageValid(String message) {
        // Plain length check without trimming: "Hi!!" (4) is rejected, "Hello" (5) accepted.
        return message.length() > 4;
    }

    /**
     * Overload with a View argument, which is the form a layout onClick handler takes.
     */
    public void hideKeyboard(View view) {
        hideKeyboard();
    }

    public void hideKeyboard() {
        // Needs a focused view for its window token; if none has focus nothing happens.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void complete(Boolean success) {
        // The success flag is not read, so every completion fires the local "update_rewards"
        // broadcast, hides the spinner, leaves the screen and toasts on the app's toast activity.
        Intent intent = new Intent("update_rewards");
        LocalBroadcastManager.getInstance(RSApplication.getInstance().getContext()).sendBroadcast(intent);
        progressBar.setVisibility(View.GONE);
        onBackPressed();
        RSApplication.getInstance().toastSuccess(RSApplication.getInstance().getToastActivity(), "Message sent - thanks!");
    }

    @Override
    public void onAPIErrorCallback(String data) {
        // Puts the error text into a cancelable dialog whose Okay button only dismisses it; the
        // message stays in the field for a retry.
        progressBar.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(RSMessageAddActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setMessage(data);
        builder.setCancelable(true);

        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
