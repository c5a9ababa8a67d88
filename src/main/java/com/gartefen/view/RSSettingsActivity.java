/*
 * Runs the profile and notification settings screen. onCreate requests the stored preferences and
 * the profile, and a pending-load counter keeps a spinner visible until the preference result, the
 * profile and the profile image have each come in. The preference result sets the three checkboxes
 * and only then attaches their listeners, so each later toggle sends its own preference update at
 * once. Nickname edits and a picked image mark the screen as changed. saveProfile then sends both
 * in one profile update, ignores Back while it runs, and closes the screen when the update
 * callback arrives.
 */
package com.gartefen.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.gartefen.R;
import com.gartefen.api.RSBitmapCache;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSUserPreference;
import com.gartefen.api.model.RSUserProfile;
import com.gartefen.api.response.RSResponseImage;
import com.gartefen.api.response.RSResponseImageI;
import com.gartefen.api.response.RSResponsePreference;
import com.gartefen.api.response.RSResponsePreferenceI;
import com.gartefen.api.response.RSResponseProfile;
import com.gartefen.api.response.RSResponseProfileI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class RSSettingsActivity extends RSBaseActivity implements RSResponsePreferenceI, RSResponseProfileI, RSResponseImageI
{
    /**
     * Preference names as stored on the server; onPreferenceCallback matches them ignoring case,
     * and toggle updates send them unchanged.
     */
    private static final String SETTING_NOTIFICATIONS_STORE = "notificationsStore";
    private static final String SETTING_NOTIFICATIONS_NETWORK_UPDATES = "notificationsNetworkUpdates";
    private static final String SETTING_NOTIFICATIONS_COUPON_EXPIRATION = "notificationsCouponExpiration";
    private GarteFenAPI api;
    private AppCompatCheckBox notificationSwitchStore;
    private AppCompatCheckBox notificationSwitchCoupons;
    private AppCompatCheckBox notificationSwitchNetwork;
    /**
     * Shared by all three toggle updates.
     */
    private RSResponsePreference callback;
    private RSResponseImage callbackImage;
    private RSResponseProfile callbackProfile;
    private RSNetworkImageView profileImage;
    private EditText profileNickname;
    /**
     * Request code for the image picker, checked again in onActivityResult.
     */
    private int PICK_IMAGE_REQUEST = 1;
    /**
     * JPEG copy of the picked image that saveProfile sends; it is null when no image was picked or
     * when writing it failed.
     */
    private File imageFile;
    private RSUserProfile userProfile;
    private ImageLoader imageLoader;
    private ProgressBar initialLoad;
    /**
     * Pending loads: one for each of the two requests from onCreate, plus one while the profile
     * image loads.
     */
    int loadCount = 0;
    /**
     * Mirrors the checkbox states, set both from server values and from the user's toggles.
     */
    private Boolean _usingStoreNotifications = false;
    private Boolean _usingCouponNotifications = false;
    private Boolean _usingNetworkNotifications = false;
    /**
     * True from sending a profile update until its success or error callback; while it is true,
     * onBackPressed does nothing.
     */
    private Boolean _currentlySaving = false;
    private FrameLayout savingProgress;

    /**
     * Boxed so it can be null; null and false both mean there is nothing to save.
     */
    private Boolean settingsDirty;

    /**
     * Stores the server value and shows it on the box if the view exists; the first call comes
     * before any listener is attached, so it sends no update.
     */
    public void usingStoreNotifications(Boolean use)
    {
        _usingStoreNotifications = use;
        if(notificationSwitchStore != null) notificationSwitchStore.setChecked(_usingStoreNotifications);
    }

    public void usingCouponNotifications(Boolean use)
    {
        _usingCouponNotifications = use;
        if(notificationSwitchStore != null) notificationSwitchCoupons.setChecked(_usingCouponNotifications);
    }

    public void usingNetworkNotifications(Boolean use)
    {
        _usingNetworkNotifications = use;
        if(notificationSwitchNetwork != null) notificationSwitchNetwork.setChecked(_usingNetworkNotifications);
    }

    public void saveProfile(View view)
    {
        // settingsDirty stays null until the user changes the nickname or picks an image (the
        // loaded nickname does not count), so null counts as "not dirty" and Back just closes the
        // screen without a request.
        if(settingsDirty != null && settingsDirty)
        {
            // Set before the request goes out, so Back is already ignored while it runs.
            _currentlySaving = true;
            savingProgress.setVisibility(View.VISIBLE);
            FrameLayout container = findViewById(R.id.saveButtonContainer);
            container.setVisibility(View.GONE);
            // The reply goes to onProfileUpdateCallback or onAPIErrorCallback; the nickname is
            // sent as typed, an empty one included.
            api.updateProfile(profileNickname.getText().toString(), imageFile, callbackProfile);
        }
        else
        {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed()
    {
        // During a save the screen stays open until a callback clears the flag.
        if(!_currentlySaving)
        {
            super.onBackPressed();
            hideKeyboard();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Each callback wrapper is built on this activity, which implements the matching response
        // interface.
        api = GarteFenAPI.getInstance();
        callback = new RSResponsePreference(this);
        callbackImage = new RSResponseImage(this);
        callbackProfile = new RSResponseProfile(this);

        setContentView(R.layout.rs_activity_settings);

        setupToolbar("Profile");

        LinearLayout userBack = findViewById(R.id.user_background);
        userBack.setBackgroundColor(RSApplication.getPrimaryColorStd());

        GradientDrawable logoutBack = new GradientDrawable();
        logoutBack.setColor(RSApplication.getActionColor());
        logoutBack.setCornerRadius(3.0f);

        // Both states get the same action color, so the box tint does not change when it is
        // checked.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked }, // unchecked
                new int[] {  android.R.attr.state_checked }  // checked
        };

        int[] colors = new int[] {
                RSApplication.getActionColor(),
                RSApplication.getActionColor()
        };

        savingProgress = findViewById(R.id.saving_progress_bar);

        initialLoad = findViewById(R.id.inital_load_settings);

        // Tinting is best effort; any failure leaves the spinner's default color.
        try {
            initialLoad.getIndeterminateDrawable().setColorFilter(RSApplication.getActionColor(), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }catch(Exception e){}

        ProgressBar prog = findViewById(R.id.settings_progress);

        try
        {
            prog.getIndeterminateDrawable().setColorFilter(RSApplication.getActionColor(), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }catch(Exception e){}

        notificationSwitchStore = findViewById(R.id.favoriteStoreSwitch);
        notificationSwitchCoupons = findViewById(R.id.CouponExpirationSwitch);
        notificationSwitchNetwork = findViewById(R.id.networkUpdatesSwitch);

        // Each box gets its own ColorStateList built from the same states and colors.
        notificationSwitchStore.setButtonTintList(new ColorStateList(states,colors));
        notificationSwitchCoupons.setButtonTintList(new ColorStateList(states,colors));
        notificationSwitchNetwork.setButtonTintList(new ColorStateList(states,colors));

        FrameLayout saveButtonContainer = findViewById(R.id.saveButtonContainer);
        ViewCompat.setElevation(saveButtonContainer,24.0f);

        Button saveButton = findViewById(R.id.saveButton);

        GradientDrawable back = new GradientDrawable();
        back.setCornerRadius(4.0f);
        back.setStroke(2,RSApplication.getPrimaryColorStd());

        // setBackground exists only from API 16; older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            saveButton.setBackgroundDrawable(back);
        } else {
            saveButton.setBackground(back);
        }

        saveButton.setTextColor(RSApplication.getPrimaryColorStd());

        RSBitmapCache cache = new RSBitmapCache();
        // Profile images load through the app-wide Volley request queue with a new bitmap cache.
        imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), cache);

        profileImage = findViewById(R.id.profileImage);
        profileImage.setRadius(0.0f);

        profileNickname = findViewById(R.id.userNickname);

        profileNickname.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // Any text change sets the flag, including the setText in onProfileCallback; that
                // callback clears the flag right after.
                settingsDirty = true;
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });

        // This fetch uses its own subclass, so an error shows a toast here instead of going
        // through onAPIErrorCallback.
        api.getPreferences(new RSResponsePreference(this)
        {
            @Override
            public void completeError(String message)
            {
                // A failed fetch still attaches the switch listeners, as a null list does, so a
                // change made afterwards is saved.
                Toast.makeText(RSApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
                completeUserPreferences(null);
            }
        });
        // One count per request, so loadCount is 2 until the replies arrive.
        addLoadCount();
        api.getProfile(callbackProfile);
        addLoadCount();

    }

    /**
     * loadCount counts pending loads. addLoadCount shows the spinner while it is non-zero.
     * removeLoadCount hides it at 0 or below, since a failed save or update also takes one off.
     */
    public void addLoadCount()
    {
        // Starting from -1, for example after a failed save, the increment gives 0 and the spinner
        // stays hidden.
        loadCount++;

        if(loadCount == 0)
        {
            initialLoad.setVisibility(View.GONE);
        }
        else
        {
            initialLoad.setVisibility(View.VISIBLE);
        }
    }

    public void removeLoadCount()
    {
        // Example: profile reply 2→1, then the image load adds 1→2, preference reply 2→1, image
        // done 1→0 and the spinner hides.
        loadCount--;

        if(loadCount <= 0)
        {
            initialLoad.setVisibility(View.GONE);
        }
        else
        {
            initialLoad.setVisibility(View.VISIBLE);
        }
    }

    public void updateNotificationsPreference(String key, Boolean value)
    {
        // Sent as the string "true" or "false"; the listeners pass a primitive boolean, so the
        // value is never null.
        api.updatePreference(key, Boolean.toString(value), callback);
    }

    public void chooseProfile(View view)
    {
        // Opens a chooser over apps that supply any image type; the pick comes back through
        // onActivityResult.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes, cancelled picks and results without a URI are ignored and leave the
        // flag and imageFile as they were.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
        {
            // Set before decoding, so the screen counts as changed even if the image cannot be
            // read; in that case imageFile keeps its earlier value.
            settingsDirty = true;
            final Uri uri = data.getData();

            try
            {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

                // The same view as profileImage, which shows the picked bitmap at once.
                RSNetworkImageView profile_image = findViewById(R.id.profileImage);
                profile_image.setImageBitmap(bitmap);

                File cacheDir=RSApplication.getInstance().getFilesDir();

                // Fixed name in the app's internal files directory, so each pick overwrites the
                // last file.
                imageFile=new File(cacheDir,"profile_image.jpg");

                try
                {
                    OutputStream out = new FileOutputStream(imageFile);
                    // JPEG at quality 100.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                }
                catch (Exception e)
                {
                    Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
                    // After a failed write the update is sent without a file.
                    imageFile = null;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes a View so it can serve as a click handler; the view is not used.
     */
    public void hideKeyboard(View view)
    {
        hideKeyboard();
    }

    public void hideKeyboard()
    {
        // The focused view supplies the window token; with no focus nothing happens.
        View view = this.getCurrentFocus();

        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    @Override
    public void onPreferenceCallback(ArrayList<RSUserPreference> preferences)
    {
        // A null list leaves the boxes as they are. Names matching none of the three are skipped,
        // and parseBoolean gives false for anything but "true" in any case.
        if(preferences != null)
        {
            for(RSUserPreference pref : preferences)
            {
                if(pref.preferenceName.equalsIgnoreCase(SETTING_NOTIFICATIONS_STORE))
                {
                    usingStoreNotifications(Boolean.parseBoolean(pref.preferenceValue));
                }
                else if(pref.preferenceName.equalsIgnoreCase(SETTING_NOTIFICATIONS_COUPON_EXPIRATION))
                {
                    usingCouponNotifications(Boolean.parseBoolean(pref.preferenceValue));
                }
                else if(pref.preferenceName.equalsIgnoreCase(SETTING_NOTIFICATIONS_NETWORK_UPDATES))
                {
                    usingNetworkNotifications(Boolean.parseBoolean(pref.preferenceValue));
                }
            }
        }

        // Attached only after the loaded values are set, so showing them sends no update back to
        // the server.
        notificationSwitchCoupons.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Each toggle sends its own request at once and needs no save.
                _usingCouponNotifications = isChecked;
                updateNotificationsPreference(SETTING_NOTIFICATIONS_COUPON_EXPIRATION, isChecked);
            }
        });

        notificationSwitchNetwork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                _usingNetworkNotifications = isChecked;
                updateNotificationsPreference(SETTING_NOTIFICATIONS_NETWORK_UPDATES, isChecked);
            }
        });

        notificationSwitchStore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                _usingStoreNotifications = isChecked;
                updateNotificationsPreference(SETTING_NOTIFICATIONS_STORE, isChecked);
            }
        });

        // Takes the preference request's count off.
        removeLoadCount();
    }

    @Override
    public void onPreferenceAddCallback(Boolean success) {}

    @Override
    public void onPreferenceDeleteCallback(Boolean success) {}

    /**
     * This is shared by every request on this screen but the preference fetch. It resets the
     * saving state and brings the save button back, then drops one pending load from the counter.
     */
    @Override
    public void onAPIErrorCallback(String error)
    {
        // Clearing the flag lets Back work again.
        _currentlySaving = false;

        savingProgress.setVisibility(View.GONE);
        // Hides the spinner at once even if other loads are still pending.
        initialLoad.setVisibility(View.GONE);

        Toast.makeText(RSApplication.getInstance(), error, Toast.LENGTH_SHORT).show();

        FrameLayout container = findViewById(R.id.saveButtonContainer);
        container.setVisibility(View.VISIBLE);

        // A failed save added no count, so with 0 pending this takes loadCount to -1.
        removeLoadCount();
    }

    @Override
    public void onProfileCallback(RSUserProfile profile)
    {
        // This removes the count for the profile request and adds one for the image load, which
        // completeImageLoad removes. The spinner therefore stays until the picture arrives.
        removeLoadCount();
        // Stored, but the fields shown on screen are filled from the parameter.
        userProfile = profile;
        profileImage.setImageUrl(profile.imageUrl, imageLoader,"profile_image", callbackImage);
        profileNickname.setText(profile.nickname);
        // The loaded nickname is no change of the user's.
        settingsDirty = null;
        // The count for the image load, taken off again in completeImageLoad.
        addLoadCount();
    }

    @Override
    public void onProfileUpdateCallback(Boolean success)
    {
        // success is not checked: a false result also ends the saving state and closes the screen.
        _currentlySaving = false;

        savingProgress.setVisibility(View.GONE);

        FrameLayout container = findViewById(R.id.saveButtonContainer);
        container.setVisibility(View.VISIBLE);

        // Runs after the flag is cleared; otherwise onBackPressed would ignore it.
        onBackPressed();
    }

    @Override
    public void completeImageLoad(Bitmap bitmap, String url)
    {
        removeLoadCount();
    }

}
