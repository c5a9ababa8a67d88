/*
 * Shows a feedback form whose send button posts the typed text to the backend through GarteFenAPI.
 * onCreate styles the spinner and the outlined send button in the app's primary colour. askForHelp
 * validates the text and starts the request. The shared RSResponseVoid wrapper routes the result
 * back to complete or onAPIErrorCallback on this same activity. Success broadcasts "sent_feedback"
 * inside the app, closes the screen and shows a toast, while failure hides the spinner and shows
 * the server's message in a dialog.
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

public class RSHelpActivity extends RSBaseActivity implements RSResponseVoidI {

    private ProgressBar progressBar;
    private EditText feedbackInput;
    /**
     * Built once in onCreate with this activity as listener and reused for every send, so each
     * result lands in complete or onAPIErrorCallback below.
     */
    private RSResponseVoid callback;

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard after the normal back handling, so it does not stay open once
        // the form is left.
        super.onBackPressed();
        hideKeyboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callback = new RSResponseVoid(RSHelpActivity.this);

        setContentView(R.layout.rs_activity_help);

        setupToolbar("Help");

        feedbackInput = findViewById(R.id.referral_code);
        feedbackInput.requestFocus();

        progressBar = findViewById(R.id.inital_load);
        try {
            // Tints the indeterminate spinner with the primary colour; any exception thrown here
            // is swallowed, leaving the default tint.
            progressBar.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {

        }

        FrameLayout frameLayout = findViewById(R.id.sendButtonContainer);
        // ViewCompat applies the 24-pixel elevation where the platform supports elevation and does
        // nothing on older releases.
        ViewCompat.setElevation(frameLayout, 24.0f);


        Button sendButton = findViewById(R.id.sendButton);

        // Builds an outline-only background with 4-pixel corners and a 2-pixel stroke in the
        // primary colour; no fill colour is set.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(4);
        shape.setStroke(2, RSApplication.getPrimaryColorStd());
        // setBackground only exists from API 16, so older devices apply the same shape with
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            sendButton.setBackgroundDrawable(shape);
        } else {
            sendButton.setBackground(shape);
        }
        sendButton.setTextColor(RSApplication.getPrimaryColorStd());


    }

    /**
     * Validates the entered feedback and sends it
     *
     * @param view view object associated with the button
     */
    public void askForHelp(View view) {
        // Clears any earlier error so a corrected entry does not keep the old message.
        feedbackInput.setError(null);

        String feedback = feedbackInput.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (!isFeedbackValid(feedback)) {
            feedbackInput.setError("Please provide feedback");
            focusView = feedbackInput;
            cancel = true;
        }

        if (cancel) {
            // Invalid input sends nothing; focus moves to the field that shows the error.
            focusView.requestFocus();
        } else {
            // The spinner stays visible until complete or onAPIErrorCallback hides it.
            progressBar.setVisibility(View.VISIBLE);
            GarteFenAPI.getInstance().sendUserFeedback(feedback, callback);
            hideKeyboard();
        }
    }

    /**
     * Checks if the text is longer than 4 characters
     *
     * @param feedback given text
     * @return is the text valid
     */
    private boolean isFeedbackValid(String feedback) {
        // Counts raw characters with no trimming: "help" (4) fails, "help!" (5) passes, and five
        // spaces also pass.
        return feedback.length() > 4;
    }

    /**
     * Does the same as hideKeyboard() but takes the View parameter that a layout onClick handler
     * needs.
     */
    public void hideKeyboard(View view) {
        hideKeyboard();
    }

    public void hideKeyboard() {
        // Uses whichever view holds focus for its window token; with nothing focused the keyboard
        // is left as it is.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void complete(Boolean success) {
        // Runs the same way whatever success holds. It notifies local receivers of the
        // "sent_feedback" action, hides the spinner, closes the screen, and toasts on the app's
        // current toast activity.
        Intent intent = new Intent("sent_feedback");
        LocalBroadcastManager.getInstance(RSApplication.getInstance().getContext()).sendBroadcast(intent);
        progressBar.setVisibility(View.GONE);
        onBackPressed();
        RSApplication.getInstance().toastSuccess(RSApplication.getInstance().getToastActivity(), "Feedback sent - thanks!");
    }

    @Override
    public void onAPIErrorCallback(String data) {
        progressBar.setVisibility(View.GONE);

        // The spinner is already hidden at this point; the dialog shows the error text as given
        // and the form stays open for another try.
        AlertDialog.Builder builder = new AlertDialog.Builder(RSHelpActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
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
