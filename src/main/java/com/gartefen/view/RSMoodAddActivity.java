/*
 * Lets the user pick a mood of 1, 2 or 3 for one store and send it with typed text through
 * GarteFenAPI.messageRecordMood. onCreate reads the store from the intent, binds the views and
 * starts on mood 2. The three setMood methods keep the background, the bold label and currentMood
 * in step, and askForHelp sends whichever mood is current. The RSResponseVoid callback routes the
 * answer either to complete, which broadcasts an update and closes the screen, or to
 * onAPIErrorCallback, which shows the error and keeps the screen open.
 */
package com.gartefen.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartefen.R;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.response.RSResponseVoid;
import com.gartefen.api.response.RSResponseVoidI;

public class RSMoodAddActivity extends RSBaseActivity  implements RSResponseVoidI {

    /**
     * Holds the typed text, which askForHelp sends as the referral argument of the request.
     */
    private EditText referralCode;
    private ProgressBar progressBar;
    /**
     * Wraps this activity, so the API reports back through complete or onAPIErrorCallback.
     */
    private RSResponseVoid callback;
    /**
     * The mood chosen last, always 1, 2 or 3; only the setMood methods set it, and it is sent as a
     * string.
     */
    private int currentMood;

    private RSStore store;
    private LinearLayout moodBackground;
    private TextView moodLabelBad;
    private TextView moodLabelGood;
    private TextView moodLabelGreat;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the screen starts closing; complete also goes through onBackPressed, so both
        // ways out hide the keyboard.
        hideKeyboard();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        callback = new RSResponseVoid(this);
        setContentView(R.layout.rs_activity_mood_add);

        // The launching intent must carry an RSStore under "store"; its name is read at once, so a
        // missing extra fails here.
        store = getIntent().getParcelableExtra("store");
        setupToolbar(store.storeName);

        referralCode = findViewById(R.id.referral_code);
        // Focus starts in the text field.
        referralCode.requestFocus();

        progressBar = findViewById(R.id.inital_load);
        // Tinting is best effort: any exception leaves the spinner in its default colour.
        try {
            progressBar.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(),
                    android.graphics.PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {}

        moodBackground = findViewById(R.id.mood_background);
        moodLabelBad = findViewById(R.id.mood_text_bad);
        moodLabelGood = findViewById(R.id.mood_text_good);
        moodLabelGreat = findViewById(R.id.mood_text_great);



        FrameLayout sendButtonContainer = findViewById(R.id.sendButtonContainer);
        ViewCompat.setElevation(sendButtonContainer, 24.0F);


        Button sendButton = findViewById(R.id.sendButton);
        // Gives the button an outline: rounded corners and a 2-pixel stroke in the primary colour,
        // with no fill set.
        GradientDrawable shape =  new GradientDrawable();
        shape.setCornerRadius(4.0F);
        shape.setStroke(2, RSApplication.getPrimaryColorStd());
        // setBackground exists only from API 16, so older devices use the earlier setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            sendButton.setBackgroundDrawable(shape);;
        } else {
            sendButton.setBackground(shape);
        }
        sendButton.setTextColor(RSApplication.getPrimaryColorStd());
        // Every visit starts on mood 2; null is passed because the View argument is never read.
        setMoodGood(null);
    }


    /**
     * Each setMood method is a click handler that ignores its View, sets the background colour and
     * currentMood, and bolds only its own label, so exactly one label stands out.
     */
    public void setMoodMad(View view) {
        moodBackground.setBackgroundColor(0xFFF44336);
        currentMood = 1;
        moodLabelBad.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
        moodLabelGood.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        moodLabelGreat.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    public void setMoodGood(View view) {
        moodBackground.setBackgroundColor(0xFF0091EA);
        currentMood = 2;
        moodLabelBad.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        moodLabelGood.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
        moodLabelGreat.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    public void setMoodGreat(View view) {
        moodBackground.setBackgroundColor(0xFF43A047);
        currentMood = 3;
        moodLabelBad.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        moodLabelGood.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        moodLabelGreat.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
    }


    /**
     * Sends the text even when it is empty, with the mood as text, e.g. currentMood 3 is sent as
     * "3"; the spinner stays until one of the callbacks hides it.
     */
    public void askForHelp(View view) {
        String referral = referralCode.getText().toString();

        progressBar.setVisibility(View.VISIBLE);

        GarteFenAPI.getInstance().messageRecordMood(store.storeId, referral, Integer.toString(currentMood), callback);
        hideKeyboard();
    }

    public void hideKeyboard() {
        // Only when some view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            // The focused view's window token tells the input manager which window's keyboard to
            // dismiss.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void complete(Boolean success) {
        // Lets listeners for the local "update_sentiment" action refresh; these steps run the same
        // whatever success holds.
        Intent moodUpdate = new Intent("update_sentiment");
        LocalBroadcastManager.getInstance(RSApplication.getInstance().getContext()).sendBroadcast(moodUpdate);

        progressBar.setVisibility(View.GONE);
        // Closes this screen before the toast, which goes to the app's toast activity rather than
        // to this one.
        onBackPressed();

        RSApplication.getInstance().toastSuccess(RSApplication.getInstance().getToastActivity(), "Message sent - thanks!");
    }


    @Override
    public void onAPIErrorCallback(String errorMsg) {
        progressBar.setVisibility(View.GONE);
        // The screen stays open so the user can change the text and send again; the dialog closes
        // on Okay or when cancelled.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setMessage(errorMsg);
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Okay",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
