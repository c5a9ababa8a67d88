/*
 * Collects a referral code in five text fields and submits it with GarteFenAPI.applyReferralCode.
 * Text watchers chain the fields: text in each of the first four moves focus to the next, and text
 * in the fifth calls redeemCode, so typing and pasteCode both end in a submission. redeemCode
 * joins the fields, requires more than four characters in total, shows the progress bar and sends
 * the code with callback, which wraps this activity. onReferralCallback and onAPIErrorCallback
 * hide the progress bar and show the server's message in a dialog.
 */
package com.gartefen.view;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.gartefen.R;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSReferral;
import com.gartefen.api.response.RSResponseReferral;
import com.gartefen.api.response.RSResponseReferralI;

public class RSReferralCodeActivity extends RSMinimalActivity implements RSResponseReferralI {

    /**
     * Read in order by redeemCode; each field's watcher only moves focus forward, so deleting text
     * leaves focus where it is.
     */
    private EditText referralCode1;
    private EditText referralCode2;
    private EditText referralCode3;
    private EditText referralCode4;
    private EditText referralCode5;
    /**
     * Wraps this activity for applyReferralCode replies.
     */
    private RSResponseReferral callback;

    /**
     * Shown while a code is being sent and hidden again by both reply callbacks.
     */
    private ProgressBar progressBar;

    private int PICK_IMAGE_REQUEST = 1;

    @Override
    public void onBackPressed() {
        // The keyboard is hidden after the default back handling; the toolbar arrow comes through
        // here too.
        super.onBackPressed();
        hideKeyboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window;

        window = getWindow();
        // From Lollipop on, the status bar gets the dark primary colour and the recents entry
        // shows the app title, launcher icon and primary colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // draw the system bar backgrounds instead of a translucent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(RSApplication.getPrimaryColorDarkStd());

            Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(RSApplication.getApplicationTitle(),icon, RSApplication.getPrimaryColorStd());
            setTaskDescription(taskDescription);

        }

        // From O on, with light navigation supported, the navigation bar takes the primary colour
        // and all system UI visibility flags are reset to 0.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (RSApplication.getInstance().supportsLightNavigation()) {
                getWindow().setNavigationBarColor(RSApplication.getPrimaryColorStd());
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }

        callback = new RSResponseReferral(this);

        setContentView(R.layout.rs_activity_referral_code);


        Toolbar toolbar = findViewById(R.id.toolbar);
        // Any exception while setting up the toolbar is swallowed, so the screen still opens with
        // whatever toolbar state was reached.
        if (toolbar != null) {
            try {
                toolbar.setBackgroundColor(RSApplication.getPrimaryColorStd());
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                setSupportActionBar(toolbar);
                getSupportActionBar().setTitle("Referral Code");

                // Routes the arrow through onBackPressed so the keyboard is also hidden.
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            } catch (Exception e) {
            }
        }

        LinearLayout backgroundView = findViewById(R.id.background_view);
        backgroundView.setBackgroundColor(RSApplication.getPrimaryColorStd());

        // The redeem button gets a white 2-pixel outline with corner radius 8.
        GradientDrawable gradientFill = new GradientDrawable();
        gradientFill.setCornerRadius(8);
        gradientFill.setStroke(2, Color.WHITE);
        Button redeemBtn = findViewById(R.id.redeem_btn);
        redeemBtn.setTextColor(getResources().getColor(R.color.white));
        // setBackground exists only from Jelly Bean on, so older releases use
        // setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            redeemBtn.setBackgroundDrawable(gradientFill);
        } else {
            redeemBtn.setBackground(gradientFill);
        }


        Button pasteBtn = findViewById(R.id.paste_btn);
        pasteBtn.setTextColor(getResources().getColor(R.color.white));
        // The paste button's drawable has no colour or stroke set on it.
        GradientDrawable gradientFill2 = new GradientDrawable();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            pasteBtn.setBackgroundDrawable(gradientFill2);
        } else {
            pasteBtn.setBackground(gradientFill2);
        }


        // Text in field 1 moves focus to field 2; fields 2 to 4 repeat this for the next field,
        // giving one character per field while typing.
        referralCode1 = findViewById(R.id.referral_code1);
        referralCode1.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    referralCode2.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        referralCode2 = findViewById(R.id.referral_code2);
        referralCode2.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    referralCode3.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        referralCode3 = findViewById(R.id.referral_code3);
        referralCode3.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    referralCode4.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        referralCode4 = findViewById(R.id.referral_code4);
        referralCode4.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    referralCode5.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        referralCode5 = findViewById(R.id.referral_code5);
        referralCode5.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Submits as soon as the last field gets text. pasteCode also fires this when it
                // fills the fifth field, and then makes no redeemCode call of its own.
                if (s.length() > 0) {
                    redeemCode(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Asks for the soft keyboard on the first field so typing can start at once.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(referralCode1, InputMethodManager.SHOW_IMPLICIT);

        progressBar = findViewById(R.id.inital_load);
        // If the drawable cannot be tinted, the exception is ignored and the bar keeps its default
        // colour.
        try {
            progressBar.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP);
        }
        catch (Exception e) {

        }

    }

    /**
     * Reads plain text from the clipboard, drops all whitespace and writes one character into each
     * field in order. Each setText fires that field's watcher, so focus steps forward and the
     * fifth character submits. Example: " AB 12 C9 " becomes "AB12C9"; the fields get A, B, 1, 2,
     * C, the fifth field submits "AB12C", and "9" falls to the default case.
     */
    public void pasteCode(View view) {

        // Stays empty when the clipboard has no primary clip or it is not plain text; then no
        // field changes and redeemCode below submits whatever the fields already hold.
        String pasteTxt = "";

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        if (clipboard.hasPrimaryClip()) {
            ClipDescription clipDescription = clipboard.getPrimaryClipDescription();
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clipDescription != null &&
                    clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {

                // Gets the first clipboard item as text
                pasteTxt = String.valueOf(clip.getItemAt(0).getText());
            }
        }

        // Spread the pasted characters over the five code fields
        char[] chars = pasteTxt.trim().replaceAll("\\s+","").toCharArray();
        int i = 0;
        for(char mychar: chars){
            String pasteData2 = Character.toString(mychar);
            switch (i) {
                case 0:
                    referralCode1.setText(pasteData2);
                    break;
                case 1:
                    referralCode2.setText(pasteData2);
                    break;
                case 2:
                    referralCode3.setText(pasteData2);
                    break;
                case 3:
                    referralCode4.setText(pasteData2);
                    break;
                case 4:
                    referralCode5.setText(pasteData2);
                    break;
                default:
                    break;
            }
            // i stops growing at 6, so every character after the fifth lands in the default case.
            // Pasting "AB1" leaves i at 3, and fields 4 and 5 keep their earlier text for the
            // submission below.
            if (i <= 5) {
                i++;
            }
        }

        // Five or more characters were already submitted by the fifth field's watcher. Fewer are
        // submitted here, and validation decides.
        if (i < 5) {
            redeemCode(view);
        }
    }


    /**
     * The view argument is not read, so the fifth field's watcher can pass null. On a valid code
     * the progress bar shows, the request goes out and the keyboard hides; otherwise field 1 shows
     * an error and takes focus.
     */
    public void redeemCode(View view) {

        boolean cancel = false;
        View focusView = null;

        // Clears an earlier error so a now-valid code is submitted without a stale message.
        referralCode1.setError(null);

        // Join the five code fields into one code.
        String code1 = referralCode1.getText().toString();
        String code2 = referralCode2.getText().toString();
        String code3 = referralCode3.getText().toString();
        String code4 = referralCode4.getText().toString();
        String code5 = referralCode5.getText().toString();

        // Only the total length is checked, not the length of each field; for example "AB", "",
        // "1", "2", "" join to "AB12" and fail, while two characters in one field can make up for
        // an empty one.
        String code = code1 + code2 + code3 + code4 + code5;

        // Check for a complete referral code.
        if (!isCodeValid(code)) {
            referralCode1.setError("Referral Code Required");
            focusView = referralCode1;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't submit the code and focus the first
            // code field.
            focusView.requestFocus();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            GarteFenAPI.getInstance().applyReferralCode(code, callback);
            hideKeyboard();
        }

    }

    private boolean isCodeValid(String code) {
        // More than four characters, so five or more, counts as complete; the characters
        // themselves are not checked. "AB12C" passes, "AB12" does not.
        return (code.length() > 4);
    }

    /**
     * Takes a View so it fits the click-handler signature; the view is not used.
     */
    public void hideKeyboard(View view) {
        hideKeyboard();
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the progress bar and shows the reply's redeem title and message in a dismissable
     * dialog; the fields keep their text and the screen stays open.
     */
    @Override
    public void onReferralCallback(RSReferral referral) {

        progressBar.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(referral.redeemMessageTitle);
        builder.setMessage(referral.redeemUserMessage);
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

    /**
     * Same dialog as onReferralCallback but with no title, showing the error text as its message.
     */
    @Override
    public void onAPIErrorCallback(String errorDescription) {

        progressBar.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setMessage(errorDescription);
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
}
