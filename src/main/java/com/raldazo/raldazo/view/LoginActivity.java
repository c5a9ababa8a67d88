/*
 * Runs the first-launch account flow: a looping welcome video, then sign-up, sign-in,
 * password-reset and profile panels that slide in and out of one container by changing
 * translationX. currentView records which panel is active; the show/hide methods and onBackPressed
 * read and update it. Each form is checked locally before a GarteFenAPI call, and the replies
 * return through the RSResponseUser, RSResponseVoid and RSResponseKeyValuePair objects built in
 * onCreate with this activity as the listener. Those callbacks record the user and open
 * TopStoresActivity. Play services credential hints and stored credentials can fill in and submit
 * the forms, and the gender, class and major lists loaded from the API feed NumberPicker dialogs.
 */
package com.raldazo.raldazo.view;

import android.animation.Animator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSKeyValuePair;
import com.gartefen.api.model.RSUser;
import com.gartefen.api.response.RSResponseKeyValuePair;
import com.gartefen.api.response.RSResponseKeyValuePairI;
import com.gartefen.api.response.RSResponseUser;
import com.gartefen.api.response.RSResponseUserI;
import com.gartefen.api.response.RSResponseVoid;
import com.gartefen.api.response.RSResponseVoidI;
import com.gartefen.view.RSApplication;
import com.gartefen.view.RSMinimalActivity;
import com.raldazo.raldazo.R;
import com.raldazo.raldazo.util.KeyboardUtility;
import com.raldazo.raldazo.util.KeyboardVisibilityListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends RSMinimalActivity implements RSResponseUserI, RSResponseKeyValuePairI, KeyboardVisibilityListener, RSResponseVoidI {

    private EditText signinEmail;
    private EditText signinPassword;
    private EditText signupEmail;
    private EditText signupPassword;
    private EditText resetEmail;
    /**
     * Holds the result of the latest isEmailValid call; each call replaces it.
     */
    private Matcher matcher;
    private GarteFenAPI api;
    /**
     * These three objects are created in onCreate with this activity as the listener, so API
     * replies come back through the interface methods below.
     */
    private RSResponseVoid callbackVoid;
    private RSResponseUser callback;
    private RSResponseKeyValuePair classTypeCallback;
    private FrameLayout loadingView;
    private FrameLayout frameContainer;
    private FrameLayout signupView;
    private FrameLayout signinView;
    private FrameLayout resetView;
    private FrameLayout raldazoProfileView;
    private FrameLayout login_toolbar;
    private ScrollView scrollView;
    private UCVideoView welcomeVideo;
    private Button welcomeNoAccountButton;
    private TextView welcomeDescription;
    private ImageView welcomeIcon;
    private FrameLayout welcomeView;
    private TextView class_selection;
    private TextView major_selection;
    private TextView birthday_selection;
    private TextView gender_selection;


    /**
     * Filled only by onKeyValuePairList. Each list stays null until its reply arrives, and
     * displaySelection returns without a dialog while it is null or empty.
     */
    private ArrayList<RSKeyValuePair> classType;
    private ArrayList<RSKeyValuePair> genderType;
    private ArrayList<RSKeyValuePair> majorType;


    /**
     * One or more characters from a wide set, then @, one label of letters, digits or hyphens,
     * then any number of dot-prefixed labels. "a@b" matches because the dotted labels are
     * optional. "a@b." fails because each dot needs at least one character after it.
     */
    private static final String EMAIL_PATTERN = "^[a-zA-Z0-9#_~!$&'()*+,;=:.\"(),:;<>@\\[\\]\\\\]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$";
    private Pattern pattern = Pattern.compile(EMAIL_PATTERN);
    /**
     * Sent with each lookup request and compared, ignoring case, in onKeyValuePairList to decide
     * which list a reply fills.
     */
    private static final String TYPE_GENDER = "genderType";
    private static final String TYPE_MAJOR = "majorType";
    private static final String TYPE_CLASS = "classType";
    /**
     * Values of currentView. VIEW_RALDAZO is set only by showRaldaZo, and onBackPressed has no
     * branch for it, so Back does nothing on the profile panel.
     */
    private static final int VIEW_CREATE = 0;
    private static final int VIEW_LOGIN = 1;
    private static final int VIEW_RESET = 2;
    private static final int VIEW_RALDAZO = 3;
    private int currentView = VIEW_CREATE;
    /**
     * For each lookup, the Selected entry stays null until the user saves a choice, and
     * onRaldazoProfileComplete then sends "0". The index is where the picker starts the next time
     * it opens.
     */
    private RSKeyValuePair gender_type_Selected = null;
    private int gender_type_SelectedIndex = 0;
    private RSKeyValuePair major_type_Selected = null;
    private int major_type_SelectedIndex = 0;
    private RSKeyValuePair class_type_Selected = null;
    private int class_type_SelectedIndex = 0;

    /**
     * Kept as three slash-separated numbers, month/day/year, because showUserDatePicker splits it
     * on "/" and parses each part to seed its pickers.
     */
    private String selectedDate = "4/5/1994";
    /**
     * Stays null until a date is saved and parsed successfully. onRaldazoProfileComplete uses it
     * as the sign that the user actually chose a birthday.
     */
    private String selectedDateFormat = null;

    /**
     * formatterOut gives text like "April 05, 1994" and formatterIn gives "04/05/1994". Both are
     * static, so every instance of the activity shares them.
     */
    private static final SimpleDateFormat formatterOut = new SimpleDateFormat("MMMM dd, yyyy");
    private static final SimpleDateFormat formatterIn = new SimpleDateFormat("MM/dd/yyyy");

    /**
     * On the first panel it sends the user to the home screen instead of finishing. Sign-in goes
     * back to sign-up, and reset closes itself and then shows sign-up. super is never called, so
     * Back never closes this activity.
     */
    @Override
    public void onBackPressed() {
        if (currentView == VIEW_CREATE) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else if (currentView == VIEW_LOGIN) {
            showSignUp(null);
        }
        else if (currentView == VIEW_RESET) {
            hideReset(null);
            showSignUp(null);
        }
    }

    /**
     * Sets up window colours, the welcome video, the panels and their editor actions, and then
     * starts the gender and class lookups.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        // From Lollipop on, it colours the status bar and sets the recents entry (title, launcher
        // icon, dark colour).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(RSApplication.getPrimaryColorStd());

            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_launcher);

            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(RSApplication.getApplicationTitle(), icon, RSApplication.getPrimaryColorDarkStd());
            this.setTaskDescription(taskDesc);
        }

        // setSystemUiVisibility(0) clears every system UI flag, including any light-navigation-bar
        // flag, after the navigation bar is tinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (RSApplication.getInstance().supportsLightNavigation()) {
                getWindow().setNavigationBarColor(RSApplication.getPrimaryColorStd());
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }


        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.home_uc));

        setContentView(R.layout.activity_login);

        loadingView = findViewById(R.id.loading_view);

        // Keeps the soft keyboard closed when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        FrameLayout imageTintView = findViewById(R.id.imageTintView);
        imageTintView.setBackgroundColor(RSApplication.getPrimaryColorStd());

        FrameLayout imageTintView2 = findViewById(R.id.imageTintView2);
        imageTintView2.setBackgroundColor(RSApplication.getPrimaryColorStd());

        // These must exist before the lookups at the end of onCreate, because those lookups pass
        // classTypeCallback.
        callback = new RSResponseUser(this);
        callbackVoid = new RSResponseVoid(this);
        classTypeCallback = new RSResponseKeyValuePair(this);
        api = GarteFenAPI.getInstance();

        scrollView = findViewById(R.id.scrollView3);
        welcomeVideo = findViewById(R.id.welcomeVideo);
        welcomeView = findViewById(R.id.welcomeView);
        welcomeDescription = findViewById(R.id.welcomeDescription);
        welcomeIcon = findViewById(R.id.welcomeIcon);
        welcomeNoAccountButton = findViewById(R.id.welcomeNoAccount);
        welcomeNoAccountButton.setTextColor(RSApplication.getPrimaryColorStd());

        Button signUpButton = findViewById(R.id.sign_up_button);
        signUpButton.setTextColor(RSApplication.getPrimaryColorStd());

        Button signInButton = findViewById(R.id.sign_in_button);
        signInButton.setTextColor(RSApplication.getPrimaryColorStd());

        Button resetUserButton = findViewById(R.id.reset_user_button);
        resetUserButton.setTextColor(RSApplication.getPrimaryColorStd());

        Display display = getWindowManager().getDefaultDisplay();


        Rect rectangle = new Rect();
        int width = 852;
        int height = 480;
        display.getRectSize(rectangle);

        // Scale the 852x480 video so its height fills the screen.
        float ratio = (float) height / rectangle.height();


        // Example: on a 1920-pixel-tall screen, ratio = 480/1920 = 0.25, so the video becomes 1920
        // tall and ceil(852/0.25) = 3408 wide. UCVideoView gets both the scaled size and the
        // screen size.
        int videoHeight = (int)Math.ceil(height / ratio);
        int videoWidth = (int)Math.ceil(width / ratio);

        welcomeVideo.setVideoSize(videoWidth, videoHeight, rectangle.width(), rectangle.height());

        class_selection = findViewById(R.id.class_selection);
        major_selection = findViewById(R.id.major_selection);
        birthday_selection = findViewById(R.id.birthday_selection);
        gender_selection = findViewById(R.id.gender_selection);

        MediaController mediaController = new MediaController(this);
        try {
            mediaController.setAnchorView(welcomeVideo);
            // Returning true marks each playback error as handled, so MediaPlayer does not go on
            // to call a completion listener.
            welcomeVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer player, int what, int extra) {
                    return true;
                }
            });
            welcomeVideo.setMediaController(mediaController);

            welcomeVideo.setKeepScreenOn(true);

            // Playback starts only once the media is prepared, and looping is set on the
            // MediaPlayer itself.
            welcomeVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        mp.setLooping(true);
                        welcomeVideo.start();

                        welcomeVideo.requestFocus();
                    } catch (Exception ee) {

                    }
                }
            });


            // Builds an android.resource URI from the package name and the raw resource id.
            Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.newvid);
            welcomeVideo.setVideoURI(video);
        } catch (Exception ee) { }

        // Consumes every touch on the video, so taps never reach the video view or its media
        // controller.
        welcomeVideo.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        frameContainer = findViewById(R.id.frameContainer);
        login_toolbar = findViewById(R.id.login_toolbar);
        login_toolbar.setBackgroundColor(Color.TRANSPARENT);
        try {
            // The same application icon drawable is shown in the toolbar and on the welcome
            // screen.
            ImageView appIcon = findViewById(R.id.applicationIcon);
            appIcon.setVisibility(View.VISIBLE);
            Drawable icon = getPackageManager().getApplicationIcon(getApplicationInfo());
            appIcon.setImageDrawable(icon);
            welcomeIcon.setImageDrawable(icon);

        } catch (Exception ee) {
            return;
        }

        ProgressBar progressBar = findViewById(R.id.login_progress_bar);
        try {
            progressBar.getIndeterminateDrawable().setColorFilter(RSApplication.getActionColor(), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception ee) {

        }

        TextView applicationTitle = findViewById(R.id.appTitle);
        applicationTitle.setText(RSApplication.getApplicationTitle());

        welcomeDescription.setText("Thanks for downloading the " + RSApplication.getApplicationTitle() + "app! After signing up, you will have access to hundreds of the most popular in-store and local coupons from your favorite retailers and restaurants.");

        // The "applicationtitle" extra, when present and non-empty, replaces the title and the
        // welcome text. The "apikey" extra is stored in apiKey.
        Intent loginIntent = getIntent();
        String applicationTitleValue = loginIntent.getStringExtra("applicationtitle");
        apiKey = loginIntent.getStringExtra("apikey");

        if (applicationTitleValue != null && applicationTitleValue.isEmpty() == false) {
            applicationTitle.setText(applicationTitleValue);
            welcomeDescription.setText("Thanks for downloading the " + applicationTitleValue + "app! After signing up, you will have access to hundreds of the most popular in-store and local coupons from your favorite retailers and restaurants.");
        }

        signinView = findViewById(R.id.signInView);
        signinEmail = findViewById(R.id.sign_in_email);
        signinPassword = findViewById(R.id.sign_in_password);
        // The keyboard's action key on the password field submits sign-in. Returning true consumes
        // the action so the default IME handling does not also run.
        signinPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (textView == signinPassword) {
                    attemptSignIn(null);
                    return true;
                }
                return false;
            }
        });


        signupView = findViewById(R.id.signUpView);
        signupEmail = findViewById(R.id.sign_up_email);
        signupPassword = findViewById(R.id.sign_up_password);
        signupPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (textView == signupPassword) {
                    attemptSignUp(null);
                    return true;
                }
                return false;
            }
        });

        resetView = findViewById(R.id.resetView);
        resetEmail = findViewById(R.id.reset_user_email);
        resetEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (textView == resetEmail) {
                    attemptReset(null);
                    return true;
                }
                return false;
            }
        });


        raldazoProfileView = findViewById(R.id.profileView);

        // Runs once, after the first layout, when the toolbar width is known, and then removes
        // itself. It parks the sign-in, reset and profile panels one toolbar width to the right,
        // so only sign-up is in view. Before layout, getMeasuredWidth would be 0.
        login_toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                login_toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int width = login_toolbar.getMeasuredWidth();
                signinView.setX(width);
                resetView.setX(width);
                raldazoProfileView.setX(width);
            }
        });

        currentView = VIEW_CREATE;


        // The listener is this activity, but onKeyboardVisibilityChanged has an empty body.
        KeyboardUtility.setKeyboardVisibilityListener(this, this);

        // Gender and class load at startup, and major loads later in showRaldaZo. All three share
        // one callback, and the type string tells the replies apart.
        GarteFenAPI.getInstance().getGenderType(TYPE_GENDER, this.classTypeCallback);
        GarteFenAPI.getInstance().getClassType(TYPE_CLASS, this.classTypeCallback);
    }

    /**
     * Loads majors and slides the profile panel in. The second translationX(0) replaces the first
     * target, so the panel animates from wherever it sits to 0. It then hides sign-up if sign-up
     * was active, and sign-in otherwise.
     */
    public void showRaldaZo() {
        GarteFenAPI.getInstance().getMajorType(TYPE_MAJOR, this.classTypeCallback);
        if (currentView == VIEW_CREATE) {

            raldazoProfileView.animate().translationX(-signupView.getWidth()).translationX(0);
            hideSignUp(null);
        }
        else {
            raldazoProfileView.animate().translationX(-signinView.getWidth()).translationX(0);
            hideSignIn(null);
        }

        currentView = VIEW_RALDAZO;

    }

    /**
     * displaySelection puts the picker index on the clicked view's tag. This listener reads it
     * back, keeps it so the picker reopens there, and shows the chosen value.
     */
    public void displayGenderSelection(View view) {
        displaySelection("I am", gender_type_SelectedIndex, genderType, false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gender_type_SelectedIndex = (int)view.getTag();
                gender_type_Selected = genderType.get(gender_type_SelectedIndex);
                gender_selection.setText(gender_type_Selected.value);
            }
        });
    }

    /**
     * Same as the gender selection, but uses the small-text dialog layout for the major list.
     */
    public void displayMajorSelection(View view) {
        displaySelection("Select Major", major_type_SelectedIndex, majorType, true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                major_type_SelectedIndex = (int)view.getTag();
                major_type_Selected = majorType.get(major_type_SelectedIndex);
                major_selection.setText(major_type_Selected.value);
            }
        });
    }

    public void displayClassSelection(View view) {
        displaySelection("Select Class", class_type_SelectedIndex, classType, false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                class_type_SelectedIndex = (int)view.getTag();
                class_type_Selected = classType.get(class_type_SelectedIndex);
                class_selection.setText(class_type_Selected.value);
            }
        });
    }

    /**
     * The picker range is 0 to size-1, so each picker value is a list position. With three entries
     * the range is 0..2, and setDisplayedValues shows the labels in place of the numbers.
     * smallText picks the dialog layout.
     */
    public void displaySelection(String title, int selectedObjectIndex, ArrayList<RSKeyValuePair> o, boolean smallText, View.OnClickListener listener) {
        if (o == null || o.size() == 0) return;

        final Dialog dialog = new Dialog(this);

        if (smallText) {
            dialog.setContentView(R.layout.dialog_small_text);
        }
        else {
            dialog.setContentView(R.layout.dialog);
        }

        final TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
        dialogTitle.setText(title);
        final NumberPicker picker = dialog.findViewById(R.id.dialog_picker);

        String values[] = new String[o.size()];
        for (int x = 0; x < o.size(); x++) {
            values[x] = o.get(x).value;
        }

        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setValue(selectedObjectIndex);
        picker.setDisplayedValues(values);

        // Blocking descendant focus stops the picker's text field from taking keyboard input, and
        // with wrapping off, scrolling stops at the first and last entries.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        picker.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        final View.OnClickListener finalListener = listener;

        View saveButton = dialog.findViewById(R.id.dialog_select);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker's value is boxed onto the button's tag, and the caller's listener
                // casts it back to int.
                view.setTag(picker.getValue());
                finalListener.onClick(view);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Seeds month, day and year pickers from selectedDate. With the default "4/5/1994" they start
     * at 4, 5 and 1994. Days run 1 to 31 whatever the month, and years run 1982 to 2008.
     */
    public void showUserDatePicker(View view) {
        String currentSelectedDateValues[] = selectedDate.split("/");
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_date);

        final TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
        dialogTitle.setText("Birthday");

        final NumberPicker picker_month = dialog.findViewById(R.id.dialog_month);

        picker_month.setMinValue(1);
        picker_month.setMaxValue(12);
        picker_month.setValue(Integer.parseInt(currentSelectedDateValues[0]));
        picker_month.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker_month.setWrapSelectorWheel(false);

        final NumberPicker picker_day = dialog.findViewById(R.id.dialog_day);

        picker_day.setMinValue(1);
        picker_day.setMaxValue(31);
        picker_day.setValue(Integer.parseInt(currentSelectedDateValues[1]));
        picker_day.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker_day.setWrapSelectorWheel(false);

        final NumberPicker picker_year = dialog.findViewById(R.id.dialog_year);

        picker_year.setMinValue(1982);
        picker_year.setMaxValue(2008);
        picker_year.setValue(Integer.parseInt(currentSelectedDateValues[2]));
        picker_year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker_year.setWrapSelectorWheel(false);

        View saveButton = dialog.findViewById(R.id.dialog_select);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                int month = picker_month.getValue();
                int day = picker_day.getValue();
                int year = picker_year.getValue();

                // Built without zero padding, for example "2/31/1995".
                selectedDate = month + "/" + day + "/" + year;

                // formatterIn is lenient by default, so "2/31/1995" rolls over to March 3, 1995.
                // The label then shows "March 03, 1995", and the round trip stores "03/03/1995", a
                // real, zero-padded date.
                try {
                    Date date = formatterIn.parse(selectedDate);

                    selectedDateFormat = formatterOut.format(date);
                    birthday_selection.setText(selectedDateFormat);

                    selectedDate = formatterIn.format(formatterOut.parse(selectedDateFormat));
                }
                catch (Exception dateExp) {
                    // If parsing fails, the raw M/d/yyyy text is shown and selectedDateFormat
                    // keeps its earlier value.
                    birthday_selection.setText(selectedDate);
                }

                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Sends the chosen keys, using "0" for any lookup left unset, and a birthday that defaults to
     * today as MM/dd/yyyy unless a date was saved. The reply arrives at complete, or at
     * onAPIErrorCallback.
     */
    public void onRaldazoProfileComplete(View view) {
        showProgress();

        String classType = "0";
        String majorType = "0";
        String genderType = "0";
        String birthdayValue = formatterIn.format(new Date());

        if (class_type_Selected != null) {
            classType = class_type_Selected.key;
        }

        if (major_type_Selected != null) {
            majorType = major_type_Selected.key;
        }

        if (gender_type_Selected != null) {
            genderType = gender_type_Selected.key;
        }

        if (selectedDateFormat != null) {
            birthdayValue = selectedDate;
        };

        GarteFenAPI.getInstance().updateProfileRaldazo(classType, majorType, genderType, birthdayValue, callbackVoid);
    }


    /**
     * Lays out the panels, stops the video, fades the welcome screen and shows the toolbar. It
     * then launches the credential hint picker for email accounts once per activity instance, and
     * the picker answers in onActivityResult under RC_HINT.
     */
    public void onSignMeUp(View view) {
        setInitial();
        welcomeVideo.stopPlayback();

        welcomeView.animate().alpha(0.0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                welcomeView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        login_toolbar.setVisibility(View.VISIBLE);


        if (hasShownHint == false) {
            CredentialsOptions options = new CredentialsOptions.Builder()
                    .forceEnableSaveDialog()
                    .build();
            CredentialsClient credentialsClient = Credentials.getClient(this, options);
            CredentialPickerConfig config = new CredentialPickerConfig.Builder()
                    .setShowCancelButton(true)
                    .build();

            HintRequest hintRequest = new HintRequest.Builder()
                    .setHintPickerConfig(config)
                    .setEmailAddressIdentifierSupported(true)
                    .setAccountTypes("https://accounts.google.com")
                    .build();
            PendingIntent intent = credentialsClient.getHintPickerIntent(hintRequest);

            // Set before the launch, so a failed launch is not retried on the next tap.
            hasShownHint = true;

            try {
                startIntentSenderForResult(intent.getIntentSender(), RC_HINT, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Log.e("Logger", "Could not start hint picker Intent", e);
            }
        }
    }

    /**
     * Like onSignMeUp, but without the hint picker. showSignIn runs only when the fade ends, after
     * the welcome view is gone.
     */
    public void onSignInNow(View view) {
        setInitial();
        welcomeVideo.stopPlayback();
        login_toolbar.setVisibility(View.VISIBLE);
        welcomeView.animate().alpha(0.0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                welcomeView.setVisibility(View.GONE);
                showSignIn(null);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    /**
     * RC_HINT is matched against requestCode in onActivityResult. When usingSmartLock is true,
     * sign-in clears the password field after it submits and completeUser saves a credential.
     */
    private static final Integer RC_HINT = 0x00;
    boolean hasShownHint = false;
    Boolean usingSmartLock = false;

    /**
     * When a hint comes back with RESULT_OK, it switches to sign-up and fills the email, plus a
     * password from RSApplication.encryptEmailToPassword, then submits at once. Any other result
     * is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_HINT) {
            if (resultCode == RESULT_OK) {
                usingSmartLock = true;

                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);

                showSignUp(null);

                String email = credential.getId();
                String password = RSApplication.getInstance().encryptEmailToPassword(email);

                signupEmail.setText(email, TextView.BufferType.EDITABLE);
                signupPassword.setText(password, TextView.BufferType.EDITABLE);

                attemptSignUp(null);

            }
            else {
                Log.e("HINT FAIL", "Hint Read: NOT OK");
            }
        }
    }

    /**
     * This overload matches the View-argument signature used by click handlers.
     */
    public void hideKeyboard(View view) {
        hideKeyboard();
    }

    /**
     * Uses the focused view's window token, and does nothing when no view has focus.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private boolean isEmailValid(String email) {
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Requires at least five characters: "abcd" fails and "abcde" passes.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    /**
     * Uses the same length rule as passwords: five or more characters.
     */
    private boolean isInviteCodeValid(String inviteCode) {
        return inviteCode.length() > 4;
    }


    /**
     * Closes the keyboard and shows the loading overlay. Each API reply handler calls
     * hideProgress.
     */
    public void showProgress() {
        hideKeyboard();
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }

    public void showTOS(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/tos/termOfService.html"));
        startActivity(browserIntent);
    }

    /**
     * Fades the container in and places the panels in a row: sign-up at 0, sign-in one scroll-view
     * width to the right, and reset and profile two widths right. With a width of 1080 they sit at
     * 0, 1080, 2160 and 2160.
     */
    public void setInitial() {
        frameContainer.setVisibility(View.VISIBLE);
        frameContainer.setAlpha(0.0f);
        frameContainer.animate().alpha(1.0f);
        signupView.setTranslationX(0);

        int translationX = scrollView.getWidth();
        signinView.setTranslationX(translationX);
        resetView.setTranslationX(translationX * 2);
        raldazoProfileView.setTranslationX(translationX * 2);
    }


    /**
     * Slides sign-in to 0 and sign-up out to the left. The first time only, it asks Play services
     * for a saved password credential. A successful reply goes to onCredentialRetrieved, and
     * failures are ignored.
     */
    public void showSignIn(View view) {
        currentView = VIEW_LOGIN;
        signinView.animate().translationX(loadingView.getWidth()).translationX(0);
        hideSignUp(null);
        if (hasRequestedCredentials == false) {
            CredentialsOptions options = new CredentialsOptions.Builder()
                    .forceEnableSaveDialog()
                    .build();
            CredentialsClient mCredentialsClient = Credentials.getClient(this, options);
            CredentialRequest mCredentialRequest = new CredentialRequest.Builder()
                    .setPasswordLoginSupported(true)
                    .setAccountTypes("https://accounts.provider.example")
                    .build();

            // Set before the request, so it is made at most once per activity instance, whatever
            // the outcome.
            hasRequestedCredentials = true;
            mCredentialsClient.request(mCredentialRequest).addOnCompleteListener(
                new OnCompleteListener<CredentialRequestResponse>() {
                    @Override
                    public void onComplete(@NonNull Task<CredentialRequestResponse> task) {
                        if (task.isSuccessful()) {
                            Credential credential = task.getResult().getCredential();
                            onCredentialRetrieved(credential);
                            return;
                        }
                    }
                }
            );
        }
    }


    /**
     * Stored so that both dialog buttons in onCredentialRetrieved can read the credential's id.
     */
    private Credential currentCredential;
    private Boolean hasRequestedCredentials = false;

    /**
     * Acts only on credentials of the one expected account type. Yes fills both fields with the
     * derived password, sets usingSmartLock and submits. No fills only the email.
     */
    private void onCredentialRetrieved(Credential credential) {
        String accountType = credential.getAccountType();
        if ("https://accounts.provider.example".equalsIgnoreCase(accountType)) {
            currentCredential = credential;

            AlertDialog.Builder alertDialogBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            }
            else  {
                alertDialogBuilder = new AlertDialog.Builder(this);
            }

            String email = credential.getId();
            alertDialogBuilder.setTitle("Google Smart Lock")
                    .setMessage("Would you like to continue with your Smart Lock account, " + email + "?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String email = currentCredential.getId();
                            String password = RSApplication.getInstance().encryptEmailToPassword(email);

                            signinEmail.setText(email, TextView.BufferType.EDITABLE);
                            signinPassword.setText(password, TextView.BufferType.EDITABLE);
                            usingSmartLock = true;

                            attemptSignIn(null);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            String email = currentCredential.getId();
                            signinEmail.setText(email, TextView.BufferType.EDITABLE);
                        }
                    }).setIcon(R.drawable.lock).show();
        }
    }

    /**
     * Slides sign-in one toolbar width to the right and clears its field errors.
     */
    public void hideSignIn(View view) {
        signinView.animate().translationX(login_toolbar.getWidth()).start();
        signinEmail.setError(null);
        signinPassword.setError(null);
        hideKeyboard();
    }


    /**
     * The password is checked before the email, and the email is checked only if the password
     * passed, so at most one error shows. Whenever cancel is true, focusView is set to the failing
     * field.
     */
    public void attemptSignIn(View view) {

        signinEmail.setError(null);
        signinPassword.setError(null);

        String email = signinEmail.getText().toString();
        String password = signinPassword.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(password)) {
            signinPassword.setError(getString(R.string.error_invalid_password));
            focusView = signinPassword;
            cancel = true;
        }
        else if (!isPasswordValid(password)) {
            signinPassword.setError(getString(R.string.error_invalid_password));
            focusView = signinPassword;
            cancel = true;
        }

        if (cancel == false && TextUtils.isEmpty(email)) {
            signinEmail.setError(getString(R.string.error_field_required));
            focusView = signinEmail;
            cancel = true;
        }
        else if (cancel == false && !isEmailValid(email)) {
            signinEmail.setError(getString(R.string.error_invalid_email));
            focusView = signinEmail;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        }
        else {
            showProgress();

            // Clears the visible field, while the local password variable still carries the value
            // into the API call.
            if (usingSmartLock) {
                signinPassword.setText("");
            }

            api.authorizeUser(email, password, callback);
        }
    }

    /**
     * Slides sign-up from the left to 0 and hides sign-in.
     */
    public void showSignUp(View view) {
        currentView = VIEW_CREATE;
        signupVisible = true;
        signupView.animate().translationX(-loadingView.getWidth()).translationX(0);
        hideSignIn(null);
    }

    /**
     * Clears the field errors and slides sign-up one toolbar width to the left.
     */
    public void hideSignUp(View view) {
        signupVisible = false;

        signupEmail.setError(null);
        signupPassword.setError(null);
        signupView.animate().translationX(-login_toolbar.getWidth()).start();
        hideKeyboard();
    }

    /**
     * Checks the email before the password, the reverse of attemptSignIn. The two empty strings
     * fill the remaining registerAccount arguments.
     */
    public void attemptSignUp(View view) {
        signupEmail.setError(null);
        signupPassword.setError(null);

        String email = signupEmail.getText().toString();
        String password = signupPassword.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(email)) {
            signupEmail.setError(getString(R.string.error_field_required));
            focusView = signupEmail;
            cancel = true;
        }
        else if (!isEmailValid(email)) {
            signupEmail.setError(getString(R.string.error_invalid_email));
            focusView = signupEmail;
            cancel = true;
        }

        if (cancel == false && TextUtils.isEmpty(password)) {
            signupPassword.setError(getString(R.string.error_invalid_password));
            focusView = signupPassword;
            cancel = true;
        }
        else if (cancel == false && !isPasswordValid(password)) {
            signupPassword.setError(getString(R.string.error_invalid_password));
            focusView = signupPassword;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        }
        else {
            showProgress();
            hideKeyboard();
            api.registerAccount(email, password, "", "", callback);
        }
    }


    /**
     * Slides sign-in out to the left and reset in to 0. The first translationX(0) is replaced by
     * the second target before the animation starts.
     */
    public void showReset(View view) {
        currentView = VIEW_RESET;
        signinView.animate().translationX(0).translationX(0 - login_toolbar.getWidth()).start();
        signinEmail.setError(null);
        signinPassword.setError(null);
        hideKeyboard();
        resetView.animate().translationX(loadingView.getWidth()).translationX(0);
    }


    /**
     * Sets the state back to sign-in, slides sign-in to 0 and moves reset one toolbar width to the
     * right.
     */
    public void hideReset(View view) {
        currentView = VIEW_LOGIN;
        signinView.animate().translationX(-loadingView.getWidth()).translationX(0);
        resetView.animate().translationX(login_toolbar.getWidth()).start();
        resetEmail.setError(null);
        hideKeyboard();
    }

    /**
     * After the email passes the checks, the request goes out, and its reply arrives at
     * onResetAccountCallback.
     */
    public void attemptReset(View view) {

        resetEmail.setError(null);
        String email = resetEmail.getText().toString();
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(email)) {
            resetEmail.setError(getString(R.string.error_field_required));
            focusView = resetEmail;
            cancel = true;
        }
        else if (!isEmailValid(email)) {
            resetEmail.setError(getString(R.string.error_invalid_email));
            focusView = resetEmail;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            showProgress();

            api.resetUserEmail(email, callback);
        }
    }

    /**
     * Hides the overlay, returns to sign-in and shows a fixed notice with an Okay button that only
     * closes it.
     */
    @Override
    public void onResetAccountCallback(String message) {
        hideProgress();
        hideReset(null);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Password Reset");
        alertDialog.setMessage("An email has been sent with further instructions on how to reset your password");
        alertDialog.setButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();
    }

    /**
     * A signed-in user goes straight to TopStoresActivity, with no profile step.
     */
    @Override
    public void onAuthorizationCallback(RSUser user) {
        this.hideProgress();
        completeUser(user);
        startActivity(new Intent(this, TopStoresActivity.class));
    }

    @Override
    public void onRegisterAccountCallback(RSUser user) {
        this.hideProgress();
        completeUser(user);
        // A new account goes through the profile step; its complete() opens TopStoresActivity.
        showRaldaZo();
    }

    private RSUser currentUser = null;
    /**
     * When usingSmartLock is set, it saves a credential built from the visible email only: the
     * sign-up email while currentView is VIEW_CREATE, otherwise the sign-in email. No password is
     * put on the credential. It then keeps the user and passes it to UCApplication.authorizeUser.
     */
    public void completeUser(RSUser user) {
        if (usingSmartLock) {
            Credential credentials = null;
            if (currentView == VIEW_CREATE) {
                credentials = new Credential.Builder(signupEmail.getText().toString()).setAccountType("https://accounts.provider.example").build();
            }
            else {
                credentials = new Credential.Builder(signinEmail.getText().toString()).setAccountType("https://accounts.provider.example").build();
            }
            Credentials.getClient(this).save(credentials);
        }

        currentUser = user;

        UCApplication.authorizeUser(currentUser);
    }

    /**
     * signupVisible is written only by showSignUp and hideSignUp. apiKey comes from the launch
     * intent.
     */
    private Boolean signupVisible = true;
    private String apiKey;

    /**
     * The type string, compared ignoring case, decides which list a reply fills. A later reply
     * replaces the earlier list, and an unknown type is ignored.
     */
    @Override
    public void onKeyValuePairList(ArrayList<RSKeyValuePair> keyValuePairs, String type) {
        if (type.equalsIgnoreCase(TYPE_CLASS)) {
            this.classType = keyValuePairs;
        }
        else if (type.equalsIgnoreCase(TYPE_GENDER)) {
            this.genderType = keyValuePairs;
        }
        else if (type.equalsIgnoreCase(TYPE_MAJOR)) {
            this.majorType = keyValuePairs;
        }
    }

    /**
     * The exact message "Invalid School Major", compared ignoring case, is handled as success and
     * goes on to TopStoresActivity. Any other message is shown in an alert.
     */
    @Override
    public void onAPIErrorCallback(String errorMessage) {
        this.hideProgress();

        if (errorMessage.equalsIgnoreCase("Invalid School Major")) {
            this.complete(true);
        }
        else {
            showAlert(errorMessage);
        }
    }

    /**
     * The success flag is not read: this always hides the overlay and opens TopStoresActivity. It
     * is reached from the profile update reply and from onAPIErrorCallback.
     */
    @Override
    public void complete(Boolean success) {
        this.hideProgress();
        Intent intent = new Intent(this, TopStoresActivity.class);
        startActivity(intent);
    }

    /**
     * Shows a cancelable message dialog whose Okay button only closes it.
     */
    public void showAlert(String message) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);

        builder.setMessage(message);
        builder.setCancelable(true);


        builder.setPositiveButton(
                "Okay",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Keyboard visibility changes have no effect on this screen.
     */
    @Override
    public void onKeyboardVisibilityChanged(boolean isVisible) {

    }
}
