package com.gartefen.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.RSBitmapCache;
import com.gartefen.api.model.RSAffiliate;
import com.gartefen.api.model.RSChat;
import com.gartefen.api.model.RSChatExpanded;
import com.gartefen.api.model.RSHighlightStackedView;
import com.gartefen.api.model.RSMessage;
import com.gartefen.api.model.RSMessageCount;
import com.gartefen.api.model.RSReward;
import com.gartefen.api.model.RSRewardCode;
import com.gartefen.api.model.RSUserRewardsView;
import com.gartefen.api.response.RSMultiParRequest;
import com.gartefen.api.response.RSRequest;
import com.gartefen.api.response.RSResponseApplication;
import com.gartefen.api.response.RSResponseApplicationI;
import com.gartefen.api.response.RSResponseChat;
import com.gartefen.api.response.RSResponseChatI;
import com.gartefen.api.response.RSResponseReward;
import com.gartefen.api.response.RSResponseRewardI;
import com.gartefen.events.RSApplicationStyleEvent;
import com.gartefen.notifications.RSGcmRegistrationService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Application base: holds the affiliate style, the session credentials, the device location, the
 * badge counts and the small hand-offs between screens. Subclasses call super.onCreate() first.
 */
public class RSApplication extends Application {

    /**
     * The application's API key: sent with every request and named in /applications/{apiKey}.
     */
    private static final String API_KEY = "uc-raldazo-key";
    /**
     * Appended to the package name to form the preference key that remembers the location choice.
     */
    private static final String LOCATION_ENABLED = "_locationEnabled";

    // Style used until getApplicationStyle has answered.
    private static final String DEFAULT_PRIMARY_COLOR = "#231F20";
    private static final String DEFAULT_SECONDARY_COLOR = "#F5A623";

    public static RSApplication instance;

    private static Integer headerColorStd;

    private RSAffiliate currentAffiliate;

    private String userId;
    private String userKey;

    private Location location;
    private boolean locationListening = false;

    private int rewardsCount = 0;
    private int messagesCount = 0;
    private int messagesUnreadCount = 0;

    private String searchString;
    private String qrCode;
    private Activity toastActivity;
    private Activity resumedActivity;
    private Class<?> loginClass;
    private Class<?> notificationClass;
    private ImageLoader imageLoader;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            location = newLocation;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static RSApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        currentAffiliate = defaultAffiliate();
        // The screen in front asks for the location permission. Each screen resumes when the
        // permission dialog closes, so a grant made there or on a map starts updates at once.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivity = activity;
                handleLocationOn();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (resumedActivity == activity) {
                    resumedActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Stand-in affiliate until the style loads: the app label as title, the default colours and
     * every feature flag off.
     */
    private RSAffiliate defaultAffiliate() {
        RSAffiliate affiliate = new RSAffiliate();
        affiliate.apiKey = API_KEY;
        affiliate.applicationTitle = getApplicationInfo().loadLabel(getPackageManager()).toString();
        affiliate.primaryColor = DEFAULT_PRIMARY_COLOR;
        affiliate.secondaryColor = DEFAULT_SECONDARY_COLOR;
        affiliate.isDefaultAffiliate = true;
        affiliate.nationalCouponsEnabled = false;
        affiliate.localCouponsEnabled = false;
        affiliate.rewardsEnabled = false;
        affiliate.eventsEnabled = false;
        affiliate.categoriesEnabled = false;
        affiliate.updateColors();
        return affiliate;
    }

    // ---- Style ----

    /**
     * Fetches the affiliate of this application's key, keeps it as the current affiliate and then
     * tells the callback. Each call fetches again. An error goes to callback.completeError.
     */
    public void getApplicationStyle(final RSApplicationStyleEvent callback) {
        GarteFenAPI.getInstance().getApplication(new RSResponseApplication(new RSResponseApplicationI() {
            @Override
            public void onApplicationsCallback(ArrayList<RSAffiliate> appliedAffiliates) {
            }

            @Override
            public void onApplicationCallback(RSAffiliate appliedAffiliate) {
                currentAffiliate = appliedAffiliate;
                callback.onApplicationStyleReady(supportsLightNavigation());
            }

            @Override
            public void onAPIErrorCallback(String message) {
                callback.completeError(message);
            }
        }));
    }

    public RSAffiliate getCurrentAffiliate() {
        return currentAffiliate;
    }

    /**
     * The light navigation bar (dark buttons on a white bar) exists from Android O on.
     */
    public boolean supportsLightNavigation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static int getPrimaryColorStd() {
        return instance.currentAffiliate.primaryColorStd;
    }

    public static int getPrimaryColorDarkStd() {
        return instance.currentAffiliate.primaryColorDarkStd;
    }

    /**
     * Accent for badges, coupon text and progress tints: the affiliate's secondary colour.
     */
    public static int getActionColor() {
        return instance.currentAffiliate.secondaryColorStd;
    }

    public static String getApplicationTitle() {
        return instance.currentAffiliate.applicationTitle;
    }

    public static ColorStateList generateColorStateList(int color) {
        return ColorStateList.valueOf(color);
    }

    /**
     * The colour given to setHeaderColor, as given; the primary colour until one is set.
     */
    public static int getHeaderColorStd() {
        if (headerColorStd == null) {
            return getPrimaryColorStd();
        }
        return headerColorStd;
    }

    public void setHeaderColor(int color) {
        headerColorStd = color;
    }

    // ---- Session and credentials ----

    public String getApikey() {
        return API_KEY;
    }

    public void setupUser(String userId, String userKey) {
        this.userId = userId;
        this.userKey = userKey;
    }

    /**
     * The logged-in user's id, null while nobody is logged in. (Context.getUserId is the Android
     * user's number.)
     */
    public String getCurrentUserId() {
        return userId;
    }

    /**
     * Forgets the session and what belonged to it. The stored user is deleted by the "logout"
     * receivers, which call this, so no broadcast is sent here.
     */
    public void logout() {
        userId = null;
        userKey = null;
        rewardsCount = 0;
        messagesCount = 0;
        messagesUnreadCount = 0;
        searchString = null;
        qrCode = null;
    }

    public void applyBasicCredentials(RSRequest request) {
        request.addHeader("X-Api-Key", API_KEY);
    }

    /**
     * The user headers are left out while nobody is logged in (e.g. a password reset).
     */
    public void applyUserCredentials(RSRequest request) {
        request.addHeader("X-Api-Key", API_KEY);
        if (userId != null) {
            request.addHeader("X-User-Id", userId);
            request.addHeader("X-User-Key", userKey);
        }
    }

    public void applyUserCredentials(RSMultiParRequest request) {
        request.addHeader("X-Api-Key", API_KEY);
        if (userId != null) {
            request.addHeader("X-User-Id", userId);
            request.addHeader("X-User-Key", userKey);
        }
    }

    /**
     * For URLs loaded in a WebView, which cannot carry headers: the credentials become query
     * parameters.
     */
    public void applyUserCredentials(Uri.Builder builder) {
        builder.appendQueryParameter("apiKey", API_KEY);
        if (userId != null) {
            builder.appendQueryParameter("userId", userId);
            builder.appendQueryParameter("userKey", userKey);
        }
    }

    /**
     * Adds the last known device location, if any, and returns the finished URL.
     */
    public String applyLocation(Uri.Builder builder) {
        if (location != null) {
            builder.appendQueryParameter("latitude", String.valueOf(location.getLatitude()));
            builder.appendQueryParameter("longitude", String.valueOf(location.getLongitude()));
        }
        return builder.build().toString();
    }

    public Class<?> getLoginClass() {
        return loginClass;
    }

    public void setLoginClass(Class<?> loginClass) {
        this.loginClass = loginClass;
    }

    /**
     * The screen a push without a type opens: the last main screen created, or the launcher
     * activity when the process was started by the push.
     */
    public Class<?> getNotificationClass() {
        if (notificationClass == null) {
            try {
                Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
                notificationClass = Class.forName(launch.getComponent().getClassName());
            } catch (Exception e) {
            }
        }
        return notificationClass;
    }

    public void setNotificationClass(Class<?> notificationClass) {
        this.notificationClass = notificationClass;
    }

    // ---- Location ----

    private SharedPreferences.Editor locationChoice(boolean enabled) {
        return PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(getPackageName() + LOCATION_ENABLED, enabled);
    }

    /**
     * The user chose to share the location: the choice is remembered, the screen in front asks
     * for the permission if it is missing, and updates start once it is granted.
     */
    public void registerForLocation() {
        locationChoice(true).apply();
        if (resumedActivity != null && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(resumedActivity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
        handleLocationOn();
    }

    /**
     * The user declined: requests go out without a location from now on.
     */
    public void skipLocation() {
        locationChoice(false).apply();
        if (locationListening) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
            locationListening = false;
        }
        location = null;
    }

    /**
     * Starts location updates once if the user enabled location and the permission is granted.
     * The last known location is used until the first update arrives.
     */
    public void handleLocationOn() {
        boolean enabled = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getPackageName() + LOCATION_ENABLED, false);
        if (!enabled || locationListening) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            return;
        }

        Location last = locationManager.getLastKnownLocation(provider);
        if (last != null) {
            location = last;
        }
        // At most one update a minute, and only after moving 100 m.
        locationManager.requestLocationUpdates(provider, 60000, 100, locationListener);
        locationListening = true;
    }

    // ---- Counts ----

    /**
     * Asks for the number of rewards the user can redeem, then sends "update_rewards_count"; the
     * receivers read getRewardsCount.
     */
    public void updateRewardsCount() {
        GarteFenAPI.getInstance().getUserRewardsCount(new RSResponseReward(new RSResponseRewardI() {
            @Override
            public void onLocalMerchantsListView(RSHighlightStackedView highlightStackedView) {
            }

            @Override
            public void onUserRewards(RSUserRewardsView rsUserRewards) {
            }

            @Override
            public void onReward(RSReward rsReward) {
            }

            @Override
            public void onRewardCode(RSRewardCode rsRewardCode) {
            }

            @Override
            public void onRewardCount(int rewardCount) {
                rewardsCount = rewardCount;
                LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(new Intent("update_rewards_count"));
            }

            @Override
            public void onAPIErrorCallback(String errorMessage) {
            }
        }));
    }

    /**
     * Asks for the chat totals, then sends "update_messages_count"; the receivers read
     * getMessagesCount and getMessagesUnreadCount.
     */
    public void updateMessagesCount() {
        GarteFenAPI.getInstance().getUserMessagesCount(new RSResponseChat(new RSResponseChatI() {
            @Override
            public void onUserChatList(ArrayList<RSChat> chatList) {
            }

            @Override
            public void onMessagesCount(RSMessageCount messageCount) {
                messagesCount = messageCount.messages;
                messagesUnreadCount = messageCount.messagesUnread;
                LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(new Intent("update_messages_count"));
            }

            @Override
            public void onUserChatExpanded(RSChatExpanded userChat) {
            }

            @Override
            public void onAPIErrorCallback(String message) {
            }
        }));
    }

    public int getRewardsCount() {
        return rewardsCount;
    }

    public int getMessagesCount() {
        return messagesCount;
    }

    public int getMessagesUnreadCount() {
        return messagesUnreadCount;
    }

    // ---- Messages ----

    /**
     * AES/ECB/PKCS5Padding set up for mode; the key is the first 16 bytes of the SHA-256 of the API
     * key.
     */
    private static Cipher messageCipher(int mode) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(API_KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
        return cipher;
    }

    /**
     * Chat text as sent to the server: Base64 of the AES/ECB/PKCS5Padding cipher of the UTF-8 text.
     */
    public String encryptMessage(String message) {
        try {
            byte[] encrypted = messageCipher(Cipher.ENCRYPT_MODE).doFinal(message.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Inverse of encryptMessage. Text that does not decode (null, plain or foreign) is returned as
     * it is.
     */
    private String decryptMessage(String message) {
        if (message == null) {
            return null;
        }
        try {
            byte[] decrypted = messageCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(message, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return message;
        }
    }

    public void decryptChatMessage(RSMessage message) {
        message.message = decryptMessage(message.message);
    }

    public void decryptChat(RSChat chat) {
        chat.lastMessage = decryptMessage(chat.lastMessage);
    }

    /**
     * The password of an account created from an e-mail alone (Smart Lock): the lowercase hex
     * SHA-256 of the API key, ":" and the trimmed, lowercased e-mail. The same e-mail always gives
     * the same password.
     */
    public String encryptEmailToPassword(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((API_KEY + ":" + email.trim().toLowerCase()).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- Notifications ----

    /**
     * Gets a push token and sends it to the server in the background.
     */
    public void registerForNotifications(Activity activity) {
        activity.startService(new Intent(activity, RSGcmRegistrationService.class));
    }

    // ---- UI helpers ----

    public Context getContext() {
        return this;
    }

    /**
     * Shared image loader on the API's request queue.
     */
    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), new RSBitmapCache());
        }
        return imageLoader;
    }

    public Activity getToastActivity() {
        return toastActivity;
    }

    public void setToastActivity(Activity toastActivity) {
        this.toastActivity = toastActivity;
    }

    /**
     * Callers often close their screen first, or pass a toast activity that is not set, so a
     * missing or finishing activity falls back to the application context.
     */
    private void toast(Activity activity, String message) {
        Context context = (activity == null || activity.isFinishing()) ? this : activity;
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void toastSuccess(Activity activity, String message) {
        toast(activity, message);
    }

    public void toastWarning(Activity activity, String message) {
        toast(activity, message);
    }

    /**
     * A connection error on the given screen, dismissed with OK.
     */
    public void showError(String message, Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public String getQRCode() {
        return qrCode;
    }

    public void setQRCode(String qrCode) {
        this.qrCode = qrCode;
    }
}
