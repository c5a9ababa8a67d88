/*
 * Wraps a versioned REST service in a singleton client that turns app actions into HTTP calls and
 * returns parsed model objects through callback interfaces. A request method builds a URL from
 * generateAPIBaseURL plus path segments and query parameters, lets RSApplication add location data
 * and credentials, and wraps the URL in an RSRequest or RSMultiParRequest with a success listener
 * and an error listener. It then submits the request through addToRequestQueue, which reports an
 * error instead of queuing when the device has no connected network. JSON success listeners run
 * isSuccess first, so a server-side failure reaches the callback as an error, and only then parse
 * the body with Gson and build models from it. Many methods tag their request and cancel any
 * pending request with the same tag before queuing, so a newer call supersedes an older one. The
 * shared loadingCoupons flag lets only one coupon list or coupon detail request run at a time.
 */
package com.gartefen.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.gartefen.api.model.ModelGenerator;
import com.gartefen.api.model.RSAffiliate;
import com.gartefen.api.model.RSCategory;
import com.gartefen.api.model.RSChat;
import com.gartefen.api.model.RSChatExpanded;
import com.gartefen.api.model.RSCheckin;
import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSEvent;
import com.gartefen.api.model.RSHighlightStackedView;
import com.gartefen.api.model.RSKeyValuePair;
import com.gartefen.api.model.RSLocation;
import com.gartefen.api.model.RSMessageCount;
import com.gartefen.api.model.RSReferral;
import com.gartefen.api.model.RSResponse;
import com.gartefen.api.model.RSRewardCode;
import com.gartefen.api.model.RSShare;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSStoreExpanded;
import com.gartefen.api.model.RSUser;
import com.gartefen.api.model.RSUserPreference;
import com.gartefen.api.model.RSUserProfile;
import com.gartefen.api.model.RSUserRewardsView;
import com.gartefen.api.response.RSMultiParRequest;
import com.gartefen.api.response.RSRequest;
import com.gartefen.api.response.RSResponseApplication;
import com.gartefen.api.response.RSResponseCategory;
import com.gartefen.api.response.RSResponseChat;
import com.gartefen.api.response.RSResponseCoupon;
import com.gartefen.api.response.RSResponseEvent;
import com.gartefen.api.response.RSResponseFavorite;
import com.gartefen.api.response.RSResponseI;
import com.gartefen.api.response.RSResponseKeyValuePair;
import com.gartefen.api.response.RSResponseLocation;
import com.gartefen.api.response.RSResponseMap;
import com.gartefen.api.response.RSResponseMetric;
import com.gartefen.api.response.RSResponseParseArray;
import com.gartefen.api.response.RSResponseParseArrayString;
import com.gartefen.api.response.RSResponseParseBase;
import com.gartefen.api.response.RSResponsePreference;
import com.gartefen.api.response.RSResponseProfile;
import com.gartefen.api.response.RSResponseReferral;
import com.gartefen.api.response.RSResponseReward;
import com.gartefen.api.response.RSResponseSearch;
import com.gartefen.api.response.RSResponseShare;
import com.gartefen.api.response.RSResponseStore;
import com.gartefen.api.response.RSResponseUser;
import com.gartefen.api.response.RSResponseVoid;
import com.gartefen.util.RSLog;
import com.gartefen.view.RSApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deprecation warnings are suppressed for the whole class, which covers NetworkInfo and
 * getActiveNetworkInfo used by both addToRequestQueue overloads to check connectivity before
 * anything is queued.
 */
@SuppressWarnings("deprecation")
public class GarteFenAPI {

    /**
     * Default Volley tag, holding the class's simple name. The two-argument addToRequestQueue
     * always uses it, and the tagged overload falls back to it when given a null or empty tag.
     * Requests tagged this way are never reached by the method-specific tags passed to
     * cancelPendingRequests.
     */
    public static final String TAG = GarteFenAPI.class.getSimpleName();

    /**
     * Volley queue, created lazily by getRequestQueue on first use. It stays null until a request
     * is actually queued, which is why cancelPendingRequests checks it before cancelling anything.
     */
    private RequestQueue mRequestQueue;
    /**
     * Referral value kept in memory only, between setPendingReferral and getPendingReferral. No
     * method in this class reads or sends it, so callers decide when it is consumed and cleared.
     */
    private String _pendingReferral;
    /**
     * True only when the host system property is absent. In that case generateAPIBaseURL uses
     * https with the built-in host, while any host override switches every generated URL to plain
     * http.
     */
    private boolean _usingSecure = System.getProperty("gartefen.api.host") == null;
    /**
     * Version segment placed directly after the host in every URL, so a path reads host, then this
     * version, then the segments each method appends.
     */
    private static String _apiVersion = "v2.3";
    /**
     * Host read from the same system property that decides _usingSecure, with a built-in fallback.
     * It is static and evaluated once when the class loads, so changing the property later does
     * not change the URLs.
     */
    private static String _hostAddress = System.getProperty("gartefen.api.host", "api.service.example");

    /**
     * The single shared client returned by getInstance. The queue, the pending referral,
     * loadingCoupons and highlightEnabled all live on this one instance, so every caller shares
     * them.
     */
    private static GarteFenAPI mInstance;

    // guards against starting a coupon request while one is already loading
    private boolean loadingCoupons = false;

    /**
     * Sent as the highlightEnabled query parameter by getCoupons only. It starts as true and is
     * changed through setHighlightEnabled, so a change affects the next coupon list request, not
     * one already queued.
     */
    private boolean highlightEnabled = true;

    /**
     * Returns the value most recently passed to setPendingReferral, or null if nothing has been
     * stored yet on this instance.
     */
    public String getPendingReferral() {
        return _pendingReferral;
    }

    /**
     * Overwrites any earlier pending referral without checking it; passing null clears it.
     */
    public void setPendingReferral(String pendingReferral) {
        this._pendingReferral = pendingReferral;
    }

    /**
     * Lazily creates the single client. The method is synchronized so that two threads calling it
     * at the same moment cannot each build an instance and split the queue and the loadingCoupons
     * flag between them.
     */
    public static synchronized GarteFenAPI getInstance() {
        if (mInstance == null) {
            mInstance = new GarteFenAPI();
        }

        return mInstance;
    }

    /**
     * Returns a fresh builder on every call, so each request method can append its own segments
     * without touching another's URL. With no host override the base is https, the default host
     * and the version segment; getCategories, for example, then appends "categories" to end at the
     * version followed by /categories.
     */
    private Uri.Builder generateAPIBaseURL() {
        Uri.Builder builder = new Uri.Builder();
        if (_usingSecure) {
            builder.scheme("https")
                    .authority(_hostAddress)
                    .appendPath(_apiVersion);
        }
        else {
            // The override value goes through encodedAuthority, so it is inserted exactly as
            // written, with no percent-encoding; a value such as a host with a port number is used
            // unchanged.
            builder.scheme("http")
                    .encodedAuthority(_hostAddress)
                    .appendPath(_apiVersion);
        }

        return builder;

    }

    /**
     * Creates the Volley queue from RSApplication.getInstance() on the first call and reuses it
     * afterwards. Unlike getInstance this is not synchronized, so the first call is expected to
     * come from one thread.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            this.mRequestQueue = Volley.newRequestQueue(RSApplication.getInstance());
        }

        return mRequestQueue;
    }

    /**
     * Entry point for tagged requests. When there is no active network, or it is not connected,
     * the request is dropped and never queued; a non-null callback then receives a fixed
     * no-internet message and loadingCoupons is cleared so a blocked coupon request can be
     * retried. With a null callback the request is dropped silently and loadingCoupons is left
     * unchanged.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag, RSResponseI callback) {
        ConnectivityManager connectivityManager = (ConnectivityManager) RSApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            if (callback != null){
                callback.completeError("No internet Access, Please check your internet connection.");
                loadingCoupons = false;
            }
        } else {
            // set the default tag if tag is empty
            req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
            // Volley runs the request asynchronously, so this method returns at once; the outcome
            // arrives later through the listeners attached to the request.
            getRequestQueue().add(req);
        }
    }

    /**
     * Same connectivity check and offline handling as the tagged overload, but the request is
     * always tagged with TAG. Methods that use this overload, such as the favorite and preference
     * calls, therefore never cancel one another, and repeated calls can run side by side.
     */
    public <T> void addToRequestQueue(Request<T> req, RSResponseI callback) {
        ConnectivityManager connectivityManager = (ConnectivityManager) RSApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            if (callback != null){
                callback.completeError("No internet Access, Please check your internet connection.");
                loadingCoupons = false;
            }
        } else {
            req.setTag(TAG);
            getRequestQueue().add(req);
        }
    }

    /**
     * Cancels every queued or in-flight request whose tag equals the given one. Volley delivers
     * neither a response nor an error for a cancelled request, so the cancelled call's callback
     * hears nothing. If no request has been queued yet the queue does not exist and the call does
     * nothing.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Builds the address of a coupon's HTML page as the base URL followed by coupons, the coupon
     * id and html. The user credentials are applied to the builder itself, since no request object
     * exists here to carry them, and the finished URL is returned as a string without sending
     * anything.
     */
    public String generateCouponURL(String couponId) {
        Uri.Builder builder = generateAPIBaseURL();
        builder.appendPath("coupons");
        builder.appendPath(couponId);
        builder.appendPath("html");

        RSApplication.getInstance().applyUserCredentials(builder);
        return builder.toString();
    }

    /**
     * Builds a store image URL without sending a request: the base URL plus images and the store
     * id, with photoType and width as query parameters. For store id 42 and width 300 the URL ends
     * with images/42?photoType= followed by the given type and &width=300. No credentials or
     * location data are added, unlike the other URL helpers.
     */
    public String generateStoreImage(String storeId, String imagePost, String width) {
        Uri.Builder builder = generateAPIBaseURL();
        builder.appendPath("images");
        builder.appendPath(storeId);
        builder.appendQueryParameter("photoType", imagePost);
        builder.appendQueryParameter("width", width);
        return builder.toString();
    }

    /**
     * Builds the reward redemption page URL as user, rewards, the store id and redeem, with user
     * credentials applied to the builder. Here the segment after rewards is a store id, whereas
     * redeemReward places a reward id there and sends the store id as a query parameter.
     */
    public String generateRewardURL(String storeId) {
        Uri.Builder builder = generateAPIBaseURL();
        builder.appendPath("user");
        builder.appendPath("rewards");
        builder.appendPath(storeId);
        builder.appendPath("redeem");

        RSApplication.getInstance().applyUserCredentials(builder);
        return builder.toString();
    }

    /**
     * Decides whether a JSON body counts as success and reports failures. Gson maps the body into
     * RSResponseParseBase and its isSuccess flag decides. On failure a non-null callback receives
     * the body's "error" string; if that key is missing, getString throws, the exception is
     * printed, and the fixed default message is sent instead. Every failure path returns false so
     * the listener skips parsing.
     */
    protected Boolean isSuccess(JSONObject response, RSResponseI callback){
        // The org.json object is turned back into text and re-read by Gson, because Gson parses
        // from strings or readers rather than from org.json objects.
        RSResponseParseBase base = new Gson().fromJson(response.toString(), RSResponseParseBase.class);
        if (base != null && base.isSuccess()){
            return true;
        }else{
            // Fallback text, used when the body has no "error" entry.
            String errorMsg = "An Error has occurred, we are looking into it!";

            if (response != null){
                try {
                    errorMsg = response.getString("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The null check lets callers such as recordMetric pass a callback that may be
                // null.
                if (callback != null) {
                    callback.completeError(errorMsg);
                }

            }
        }
        // Reached on every failure path; listeners must not parse the body after a false result
        // because the error has already been reported.
        return false;
    }

    /**
     * Logs a user in. The email goes into the query string and the password into the JSON body of
     * a POST. On success the response map becomes an RSUser, setupUser stores its id and API key,
     * and only then is completeUserAuthorization called, so code run from that callback already
     * finds the user set up.
     */
    public void authorizeUser(String email, String password, final RSResponseUser responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("authorize");
        uriBuilder.appendQueryParameter("email", email);
        String authorizeUrl = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Boolean success = isSuccess(response, responseCallback);
            if (success){
                // The body is parsed a second time, now as RSResponseMap, because isSuccess only
                // read the status part; the map under the response field holds the user fields.
                RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                RSUser user = RSUser.instanceFromDictionary(parsed.response);

                RSApplication.getInstance().setupUser(user.userId, user.userAPIKey);

                responseCallback.completeUserAuthorization(user);
            }
        }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // The password travels in the request body rather than in the URL. With a fixed key and a
        // string value, put is not expected to throw, so the catch only prints.
        JSONObject object = new JSONObject();
        try {
            object.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RSRequest request = new RSRequest(Request.Method.POST, authorizeUrl, object, listener, errorListener);

        // Basic credentials are used here because the user's id and key only become known once
        // setupUser runs in the success listener.
        RSApplication.getInstance().applyBasicCredentials(request);

        this.addToRequestQueue(request, responseCallback);
    }

    /**
     * Requests a password reset for the given email with a POST to user/reset/password, the email
     * as a query parameter and an empty JSON body. Success passes the literal string "true" to
     * completeAccountReset; server failures reach completeError through isSuccess.
     */
    public void resetUserEmail(String email, final RSResponseUser responseCallback) {

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("reset");
        uriBuilder.appendPath("password");
        uriBuilder.appendQueryParameter("email", email);
        String authorizeUrl = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    responseCallback.completeAccountReset("true");
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        JSONObject object = new JSONObject();

        RSRequest request = new RSRequest(Request.Method.POST, authorizeUrl, object, listener, errorListener);

        RSApplication.getInstance().applyUserCredentials(request);

        this.addToRequestQueue(request, responseCallback);
    }

	/**
	 * Fetches the app's own record: a GET to applications followed by the API key that
	 * RSApplication holds, with an empty JSON object as body and basic credentials. On success the
	 * map under the response field becomes an RSAffiliate passed to completeApplication.
	 */
	public void getApplication(final RSResponseApplication responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("applications");
        uriBuilder.appendPath(RSApplication.getInstance().getApikey());
        String appURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){

                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSAffiliate app = RSAffiliate.instanceFromDictionary(parsed.response);
                    responseCallback.completeApplication(app);
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        JSONObject object = new JSONObject();

        RSRequest request = new RSRequest(Request.Method.GET, appURL, object, listener, errorListener);

        RSApplication.getInstance().applyBasicCredentials(request);

        this.addToRequestQueue(request, responseCallback);
	}

    /**
     * Registers the device for push messages, sending the token, locale, device type, push type,
     * package name and time zone id as query parameters of a POST. No success listener is given
     * and the callback is null, so the result is ignored, errors are only logged, and an offline
     * call is dropped without any report.
     */
    public void registerForNotifications(String  deviceToken){
        String appIdentifier = RSApplication.getInstance().getPackageName();
        Locale locale = Locale.getDefault();

        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Builds a language-country tag: language "en" with country "US" gives "en-US", while an
        // empty country leaves just "en". Locale.US keeps the format call itself independent of
        // the device's locale.
        String localeIdentifier = (!TextUtils.isEmpty(country) ? String.format(Locale.US, "%s-%s", language, country) : language);
        TimeZone timeZone = TimeZone.getDefault();

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("register");
        uriBuilder.appendPath("notifications");
        uriBuilder.appendQueryParameter("deviceToken", deviceToken);
        uriBuilder.appendQueryParameter("localeIdentifier", localeIdentifier);
        uriBuilder.appendQueryParameter("deviceType", "android");
        uriBuilder.appendQueryParameter("pushType", "gcm");
        uriBuilder.appendQueryParameter("appIdentifier", appIdentifier);
        // getID sends the zone's identifier, not a numeric offset from UTC.
        uriBuilder.appendQueryParameter("timezone", timeZone.getID());
        String deviceUrl = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RSLog.e("Error", error.getMessage());
            }
        };

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.POST, deviceUrl, object, null, errorListener);

        RSApplication.getInstance().applyUserCredentials(request);

        // A null callback means addToRequestQueue neither reports an offline failure nor clears
        // loadingCoupons for this call.
        this.addToRequestQueue(request, null);
    }

    /**
     * Creates an account. Email and both invite codes go into the query string, the password into
     * the JSON body of a POST, and basic credentials are applied since no user exists yet. On
     * success, as in authorizeUser, setupUser stores the returned id and key before
     * completeRegisterAccount receives the new RSUser.
     */
    public void registerAccount(String email, String password, String inviteCode, String userInviteCode,  final RSResponseUser responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("create");
        uriBuilder.appendQueryParameter("email", email);
        uriBuilder.appendQueryParameter("inviteCode", inviteCode);
        uriBuilder.appendQueryParameter("userInviteCode", userInviteCode);
        String registerUrl = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSUser user = RSUser.instanceFromDictionary(parsed.response);
                    RSApplication.getInstance().setupUser(user.userId, user.userAPIKey);
                    responseCallback.completeRegisterAccount(user);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };


        JSONObject object = new JSONObject();
        try {
            object.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RSRequest request = new RSRequest(Request.Method.POST, registerUrl, object, listener, errorListener);

        RSApplication.getInstance().applyBasicCredentials(request);

        this.addToRequestQueue(request, responseCallback);
    }

    /**
     * Loads the current user's profile with a GET to user/profile under user credentials; on
     * success the response map becomes an RSUserProfile handed to completeUserProfile.
     */
    public void getProfile(final RSResponseProfile responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("profile");
        String profileURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSUserProfile userProfile = RSUserProfile.instanceFromDictionary(parsed.response);
                    responseCallback.completeUserProfile(userProfile);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        JSONObject object = new JSONObject();

        RSRequest request = new RSRequest(Request.Method.GET, profileURL, object, listener, errorListener);

        RSApplication.getInstance().applyUserCredentials(request);

        this.addToRequestQueue(request, responseCallback);
    }


    /**
     * Updates the nickname and optionally the picture with a multipart POST to user/profile, the
     * nickname in the query string. The picture is attached as the profileImage part only when it
     * is not null, so a nickname-only update sends no file. The listener receives the body as a
     * plain string and reports true without running isSuccess; only an HTTP-level error reaches
     * completeError.
     */
    public void updateProfile(String nickname, File profilePicture, final RSResponseProfile responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("profile");

        uriBuilder.appendQueryParameter("nickname", nickname);
        String profileUrl = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseCallback.completeProfileUpdate(true);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        RSMultiParRequest multiPartRequest = new RSMultiParRequest(profileUrl, errorListener, listener);

        if(profilePicture != null) {
            multiPartRequest.addFileUpload("profileImage", profilePicture);
        }
        // A 25000 ms timeout with zero retries and a backoff multiplier of 1.0: the upload is
        // attempted exactly once and gives up after 25 seconds, so a slow upload is never sent a
        // second time.
        multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0F));

        RSApplication.getInstance().applyUserCredentials(multiPartRequest);

        this.addToRequestQueue(multiPartRequest, responseCallback);
    }

    /**
     * Sends class type, major and gender as query parameters of a POST to user/profile/raldazo,
     * replacing each null with "0", so a null gender is sent as gender=0. The birthday is passed
     * through as given. On success the returned user's id and key are stored through setupUser
     * before complete(true) is called.
     */
    public void updateProfileRaldazo(String classType, String major, String gender, String dob, final RSResponseVoid responseCallback){

        String typeId = classType;
        if(typeId == null){
            typeId = "0";
        }
        String majorType = major;
        if(majorType == null){
            majorType = "0";
        }
        String genderType = gender;
        if (genderType == null){
            genderType = "0";
        }

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("profile");
        uriBuilder.appendPath("raldazo");
        uriBuilder.appendQueryParameter("classType", typeId);
        uriBuilder.appendQueryParameter("majorId", majorType);
        uriBuilder.appendQueryParameter("gender", genderType);
        // The query parameter is named majorId even though the method argument is called major;
        // the server sees only majorId.
        uriBuilder.appendQueryParameter("birthday", dob);
        String  raldazoUrl = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSUser user = RSUser.instanceFromDictionary(parsed.response);
                    // Stores the id and key from this response again, so the saved credentials
                    // follow whatever the server returns after the update.
                    RSApplication.getInstance().setupUser(user.userId, user.userAPIKey);
                    responseCallback.complete(true);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        JSONObject object = new JSONObject();

        RSRequest request = new RSRequest(Request.Method.POST, raldazoUrl, object, listener, errorListener);

        RSApplication.getInstance().applyUserCredentials(request);

        this.addToRequestQueue(request,responseCallback);
    }

    /**
     * Loads one coupon with a GET to coupons followed by the coupon id. While loadingCoupons is
     * set, from this method or from getCoupons, the call returns at once and the callback is never
     * invoked. Otherwise the flag is set and then cleared again by the success listener, the error
     * listener, or the offline branch of addToRequestQueue.
     */
    public void getCouponDetail(String couponId,  final RSResponseCoupon responseCallback){

        if (!loadingCoupons){

            loadingCoupons = true;

            Uri.Builder uriBuilder = generateAPIBaseURL();
            uriBuilder.appendPath("coupons");
            uriBuilder.appendPath(couponId);
            String profileURL = RSApplication.getInstance().applyLocation(uriBuilder);

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Boolean success = isSuccess(response, responseCallback);
                    if (success){

                        RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                        RSCoupon coupon = RSCoupon.instanceFromDictionary(parsed.response);
                        responseCallback.completeCouponDetail(coupon);
                    }
                    // Cleared after both success and server-side failure, so the next coupon list
                    // or detail request is allowed to start.
                    loadingCoupons = false;
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    responseCallback.completeError(error.getMessage());
                    loadingCoupons = false;
                }
            };

            // Tag This request so we can cancel it if other requests fire off
            String request_tag = "GET_COUPONS";
            // The GET_COUPONS tag is shared with getCoupons, so this also cancels a list request
            // still pending under that tag. A cancelled request never runs its listeners, so its
            // callback gets no result and its own listener never clears loadingCoupons.
            cancelPendingRequests(request_tag);

            JSONObject object = new JSONObject();
            RSRequest request = new RSRequest(Request.Method.GET, profileURL, object, listener, errorListener);
            RSApplication.getInstance().applyUserCredentials(request);
            this.addToRequestQueue(request, request_tag, responseCallback);
        }
    }

    /**
     * Takes effect on the next getCoupons call; getLocalMerchants and getEvents send "true"
     * whatever this flag holds.
     */
    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    /**
     * Loads the main coupon list, using the same loadingCoupons guard and GET_COUPONS tag as
     * getCouponDetail, so at most one of the two runs at a time and a call made while one is
     * loading is ignored without a callback. On success the parsed map becomes an
     * RSHighlightStackedView passed to completeCoupons.
     */
    public void getCoupons(final RSResponseCoupon responseCallback){

        if (!loadingCoupons){

            loadingCoupons = true;

            Uri.Builder uriBuilder = generateAPIBaseURL();
            uriBuilder.appendPath("coupons");
            // Boolean.toString yields "true" or "false", which is the exact text sent as the query
            // value.
            uriBuilder.appendQueryParameter("highlightEnabled", Boolean.toString(highlightEnabled));

            String profileURL = RSApplication.getInstance().applyLocation(uriBuilder);

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Boolean success = isSuccess(response, responseCallback);
                    if (success){

                        RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                        // The whole parsed object, not only its response field, is handed to
                        // ModelGenerator to build the highlight view.
                        RSHighlightStackedView stackedView = ModelGenerator.generateHighlightView(parsed);
                        responseCallback.completeCoupons(stackedView);
                    }
                    // Cleared whether isSuccess passed or not, mirroring getCouponDetail.
                    loadingCoupons = false;
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    responseCallback.completeError(error.getMessage());
                    loadingCoupons = false;
                }
            };

            // Tag This request so we can cancel it if other requests fire off
            String request_tag = "GET_COUPONS";
            cancelPendingRequests(request_tag);

            JSONObject object = new JSONObject();
            RSRequest request = new RSRequest(Request.Method.GET, profileURL, object, listener, errorListener);
            RSApplication.getInstance().applyUserCredentials(request);
            this.addToRequestQueue(request, request_tag, responseCallback);
        }
    }

    /**
     * Loads local coupons with a GET to coupons/filter/local. It has no loadingCoupons guard and
     * its own tag, so it can run alongside getCoupons; its result arrives through the same
     * completeCoupons callback, but as a plain RSStackedView rather than a highlight view.
     */
    public void getLocalCoupons(final RSResponseCoupon responseCallback) {
        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("coupons");
        uriBuilder.appendPath("filter");
        uriBuilder.appendPath("local");

        String profileURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSStackedView stackedView = ModelGenerator.generateStackedView(parsed);
                    responseCallback.completeCoupons(stackedView);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_LOCAL_COUPONS";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, profileURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }


    /**
     * Fetches the user's reward count from user/rewards/filter/count. The response field is read
     * with getString, which also turns a number into text, and parsed as an int: a body whose
     * response is 3 yields "3" and then 3. If the key is missing, the JSONException branch reports
     * a count of 0 instead of an error.
     */
    public void getUserRewardsCount(final RSResponseReward responseCallback) {
        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("rewards");
        uriBuilder.appendPath("filter");
        uriBuilder.appendPath("count");

        String profileURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    // Starting value for the count; the try block overwrites it on a successful
                    // read.
                    int count = 0;
                    try {
                        count = Integer.parseInt(response.getString("response"));
                        responseCallback.onRewardCount(count);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        responseCallback.onRewardCount(0);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_USER_REWARDS_COUNT";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, profileURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Fetches message counts with a GET to user/messages/count/all; on success the response map
     * becomes an RSMessageCount delivered through onMessagesCount.
     */
    public void getUserMessagesCount(final RSResponseChat responseCallback){
        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("messages");
        uriBuilder.appendPath("count");
        uriBuilder.appendPath("all");
        String profileURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSMessageCount count = RSMessageCount.instanceFromDictionary(parsed.response);
                    responseCallback.onMessagesCount(count);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_USER_MESSAGES_COUNT";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, profileURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Loads the merchant list with a GET to rewards, always with highlightEnabled=true regardless
     * of the instance flag. The parsed map becomes an RSHighlightStackedView delivered through
     * onLocalMerchantsListView.
     */
    public void getLocalMerchants(final RSResponseReward responseCallback){
        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("rewards");
        uriBuilder.appendQueryParameter("highlightEnabled", "true");

        String merchantsURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSHighlightStackedView stackedView = ModelGenerator.generateHighlightView(parsed);
                    responseCallback.onLocalMerchantsListView(stackedView);
                }
                // Runs after every JSON response, whether isSuccess passed or not, so the reward
                // count is refreshed even when the list could not be shown; a network error skips
                // it because only the error listener runs.
                RSApplication.getInstance().updateRewardsCount();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_LOCAL_MERCHANTS";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, merchantsURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Loads the user's rewards with a GET to user/rewards; ModelGenerator turns the parsed map
     * into an RSUserRewardsView delivered through onUserRewards.
     */
    public void getUserRewards(final RSResponseReward responseCallback){
        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("rewards");

        String userRewardsURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSUserRewardsView rewardsView = ModelGenerator.generateUserRewardsView(parsed);
                    responseCallback.onUserRewards(rewardsView);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_USER_REWARDS";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, userRewardsURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Loads the class type choices from user/raldazo/classtype with basic credentials. The
     * response array is mapped element by element into RSKeyValuePair in server order, so an empty
     * array gives an empty list. The caller's tag is handed back unchanged with the list, letting
     * one callback tell the different choice lists apart; it is unrelated to the Volley request
     * tag.
     */
    public void getClassType(final String tag, final RSResponseKeyValuePair responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("raldazo");
        uriBuilder.appendPath("classtype");
        String convenienceURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseParseArray parsed = new Gson().fromJson(response.toString(), RSResponseParseArray.class);
                    ArrayList<RSKeyValuePair> types = new ArrayList<>();
                    // Index loop over the parsed array; each element is a map passed to
                    // instanceFromDictionary.
                    for (int i = 0; i < parsed.response.size(); i++) {
                        RSKeyValuePair type = RSKeyValuePair.instanceFromDictionary(parsed.response.get(i));
                        types.add(type);
                    }
                    responseCallback.onKeyValuePairList(types, tag);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_CLASS_TYPES";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, convenienceURL, object, listener, errorListener);
        RSApplication.getInstance().applyBasicCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Same flow as getClassType for user/raldazo/gender with basic credentials; its own
     * GET_GENDER_TYPES tag means loading class types and genders together does not cancel either.
     */
    public void getGenderType(final String tag, final RSResponseKeyValuePair responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("raldazo");
        uriBuilder.appendPath("gender");
        String convenienceURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseParseArray parsed = new Gson().fromJson(response.toString(), RSResponseParseArray.class);
                    ArrayList<RSKeyValuePair> types = new ArrayList<>();
                    for (int i = 0; i < parsed.response.size(); i++) {
                        RSKeyValuePair type = RSKeyValuePair.instanceFromDictionary(parsed.response.get(i));
                        types.add(type);
                    }
                    responseCallback.onKeyValuePairList(types, tag);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_GENDER_TYPES";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, convenienceURL, object, listener, errorListener);
        RSApplication.getInstance().applyBasicCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Same flow as getClassType for user/raldazo/majors, with its own GET_MAJOR_TYPES tag.
     */
    public void getMajorType(final String tag, final RSResponseKeyValuePair responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("raldazo");
        uriBuilder.appendPath("majors");
        String convenienceURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseParseArray parsed = new Gson().fromJson(response.toString(), RSResponseParseArray.class);
                    ArrayList<RSKeyValuePair> types = new ArrayList<>();
                    for (int i = 0; i < parsed.response.size(); i++) {
                        RSKeyValuePair type = RSKeyValuePair.instanceFromDictionary(parsed.response.get(i));
                        types.add(type);
                    }
                    responseCallback.onKeyValuePairList(types, tag);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_MAJOR_TYPES";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, convenienceURL, object, listener, errorListener);
        // Unlike the class type and gender lists, the majors list is sent with user credentials.
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Loads the user's conversations with a GET to user/messages. Each array element becomes an
     * RSChat and is passed to decryptChat before being added, so the callback receives the list in
     * server order after every chat has gone through decryptChat. The GET_USER_CHAT tag is shared
     * with getUserMessage, so starting either cancels a pending request of the other.
     */
    public void getUserMessages(final RSResponseChat responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("messages");
        String messagesURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseParseArray parsed = new Gson().fromJson(response.toString(), RSResponseParseArray.class);
                    ArrayList<RSChat> chatList = new ArrayList<RSChat>();
                    for (int i = 0; i < parsed.response.size(); i++) {
                        RSChat currentChat = RSChat.instanceFromDictionary(parsed.response.get(i));
                        // Called once per chat before it joins the list; the list holds these same
                        // objects.
                        RSApplication.getInstance().decryptChat(currentChat);
                        chatList.add(currentChat);
                    }

                    responseCallback.onUserChatList(chatList);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_USER_CHAT";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, messagesURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Loads one conversation with a GET to user/messages followed by the message id, built into an
     * RSChatExpanded. Unlike getUserMessages, no decryptChat call is made here.
     */
    public void getUserMessage(String messageId, final RSResponseChat responseCallback){
        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("messages");
        uriBuilder.appendPath(messageId);
        String messagesURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSChatExpanded currentChat = RSChatExpanded.instanceFromDictionary(parsed.response);
                    responseCallback.onUserChatExpanded(currentChat);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_USER_CHAT";
        // Because this tag equals the one in getUserMessages, opening a single conversation
        // cancels a list load still in flight, and that list's callback then receives nothing.
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, messagesURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Posts a reply to an existing conversation at user/messages followed by the compose id. The
     * text is passed through encryptMessage first and the result is sent as the message query
     * parameter of a POST with an empty JSON body.
     */
    public void messageRespond(String composeId, String message, final RSResponseVoid responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("messages");
        uriBuilder.appendPath(composeId);
        // Uri.Builder percent-encodes the value, so whatever characters encryptMessage produces
        // survive in the query string.
        uriBuilder.appendQueryParameter("message",RSApplication.getInstance().encryptMessage(message));
        String messagesURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    responseCallback.complete(true);
                }
                else{
                    // When isSuccess fails it has already sent the server's error to the callback,
                    // so a failing reply produces two completeError calls: the server's message
                    // first, then this fixed text.
                    responseCallback.completeError("Error sending message");
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "POST_USER_MESSAGE";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.POST, messagesURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Marks a coupon as a favorite with a POST to user/favorites/coupons followed by the coupon
     * id. The request carries the default tag, so rapid repeated taps are not cancelled. The
     * parsed response field is passed to completeFavoriteCouponAdd.
     */
    public void couponFavoriteAdd(String couponId,  final RSResponseFavorite responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("favorites");
        uriBuilder.appendPath("coupons");
        uriBuilder.appendPath(couponId);
        String profileURL = RSApplication.getInstance().applyLocation(uriBuilder);



        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponse parsed = new Gson().fromJson(response.toString(), RSResponse.class);
                    responseCallback.completeFavoriteCouponAdd(parsed.response);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf keeps the log call working when the error has no message.
                android.util.Log.v("Favorite Add Erorr: ", String.valueOf(error.getMessage()));
                responseCallback.completeError(error.getMessage());
            }
        };

        JSONObject object = new JSONObject();

        RSRequest request = new RSRequest(Request.Method.POST, profileURL, object, listener, errorListener);

        RSApplication.getInstance().applyUserCredentials(request);

        this.addToRequestQueue(request, responseCallback);
    }

    /**
     * Removes a coupon favorite; the URL matches couponFavoriteAdd, and the HTTP method alone,
     * DELETE here, tells the server whether to add or remove.
     */
    public void couponFavoriteDelete(String couponId,  final RSResponseFavorite responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("favorites");
        uriBuilder.appendPath("coupons");
        uriBuilder.appendPath(couponId);
        String profileURL = RSApplication.getInstance().applyLocation(uriBuilder);


        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponse parsed = new Gson().fromJson(response.toString(), RSResponse.class);
                    responseCallback.completeFavoriteCouponDelete(parsed.response);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        JSONObject object = new JSONObject();

        RSRequest request = new RSRequest(Request.Method.DELETE, profileURL, object, listener, errorListener);

        RSApplication.getInstance().applyUserCredentials(request);

        this.addToRequestQueue(request, responseCallback);
    }

    /**
     * Loads categories with a GET to categories; each array element becomes an RSCategory, in
     * server order, delivered through completeCategories.
     */
    public void getCategories(final RSResponseCategory responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("categories");
        String profileURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseParseArray parsed = new Gson().fromJson(response.toString(), RSResponseParseArray.class);
                    ArrayList<RSCategory> categoryList = new ArrayList<RSCategory>();
                    for (int i = 0; i < parsed.response.size(); i++) {
                        RSCategory category = RSCategory.instanceFromDictionary(parsed.response.get(i));
                        categoryList.add(category);
                    }

                    responseCallback.completeCategories(categoryList);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_CATEGORIES";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, profileURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Loads the stores of one category from categories followed by the id and stores; the elements
     * become RSStore objects delivered through completeCategoryStores on the category callback.
     */
    public void getStoresForCategory(String categoryId, final RSResponseCategory responseCallback) {

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("categories");
        uriBuilder.appendPath(categoryId);
        uriBuilder.appendPath("stores");
        String profileURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseParseArray parsed = new Gson().fromJson(response.toString(), RSResponseParseArray.class);
                    ArrayList<RSStore> storeList = new ArrayList<>();
                    for (int i = 0; i < parsed.response.size(); i++) {
                        RSStore category = RSStore.instanceFromDictionary(parsed.response.get(i));
                        storeList.add(category);
                    }

                    responseCallback.completeCategoryStores(storeList);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_STORES_CATEGORY";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, profileURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Loads the locations of one store from stores followed by the id and locations. Unlike most
     * methods the callback comes first in the parameter list, before the store id.
     */
    public void getStoreLocations(final RSResponseLocation responseCallback, String storeId){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("stores");
        uriBuilder.appendPath(storeId);
        uriBuilder.appendPath("locations");
        String profileURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseParseArray parsed = new Gson().fromJson(response.toString(), RSResponseParseArray.class);
                    ArrayList<RSLocation> locations = new ArrayList<RSLocation>();
                    for (int i = 0; i < parsed.response.size(); i++) {
                        RSLocation category = RSLocation.instanceFromDictionary(parsed.response.get(i));
                        locations.add(category);
                    }

                    responseCallback.onLocationCallback(locations);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_STORE_LOCATIONS";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, profileURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Loads events with a GET to events, always with highlightEnabled=true; the parsed map becomes
     * an RSHighlightStackedView delivered through onEventsCallback.
     */
    public void getEvents(final RSResponseEvent responseCallback) {

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("events");
        uriBuilder.appendQueryParameter("highlightEnabled", "true");

        String profileURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSHighlightStackedView stackedView = ModelGenerator.generateHighlightView(parsed);
                    responseCallback.onEventsCallback(stackedView);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_EVENTS";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, profileURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Loads one event from events followed by the id and fill, under tag GET_EVENT_FILL. The
     * three-argument overload uses a different URL and tag, so the two never cancel each other.
     */
    public void getFullEvent(String eventId, final RSResponseEvent responseCallback) {

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("events");
        uriBuilder.appendPath(eventId);
        uriBuilder.appendPath("fill");
        String profileURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSEvent event = RSEvent.instanceFromDictionary(parsed.response);
                    responseCallback.onEventDetailCallback(event);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_EVENT_FILL";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, profileURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Loads one event from events followed by the id, passing the given key as the eventSource
     * query parameter, under tag GET_EVENT_FULL; both overloads report through
     * onEventDetailCallback.
     */
    public void getFullEvent(String eventId, String apiKey, final RSResponseEvent responseCallback) {

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("events");
        uriBuilder.appendPath(eventId);
        uriBuilder.appendQueryParameter("eventSource", apiKey);

        String profileURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSEvent event = RSEvent.instanceFromDictionary(parsed.response);
                    responseCallback.onEventDetailCallback(event);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_EVENT_FULL";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, profileURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Loads top stores from stores/filter/top. It uses the untagged overload, so it is never
     * cancelled by a later call and several loads can run at once, each calling completeStores.
     */
    public void getTopStores(final RSResponseStore responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("stores");
        uriBuilder.appendPath("filter");
        uriBuilder.appendPath("top");

        String profileURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseParseArray parsed = new Gson().fromJson(response.toString(), RSResponseParseArray.class);
                    ArrayList<RSStore> storeList = new ArrayList<RSStore>();
                    for (int i = 0; i < parsed.response.size(); i++) {
                        RSStore store = RSStore.instanceFromDictionary(parsed.response.get(i));
                        storeList.add(store);
                    }

                    responseCallback.completeStores(storeList);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, profileURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, responseCallback);
    }

    /**
     * Loads one store's coupons from stores followed by the id and coupons, delivered as an
     * RSStackedView through completeCouponsForStore. It does not touch loadingCoupons, so it runs
     * independently of getCoupons and getCouponDetail.
     */
    public void getStoreCoupons(String storeId, final RSResponseCoupon responseCallback) {

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("stores");
        uriBuilder.appendPath(storeId);
        uriBuilder.appendPath("coupons");

        String profileURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSStackedView stackedView = ModelGenerator.generateStackedView(parsed);
                    responseCallback.completeCouponsForStore(stackedView);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_COUPONS_STORE";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, profileURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Sends feedback text as the userFeedback query parameter of a POST with an empty body;
     * success calls complete(true), and server failures arrive through isSuccess.
     */
    public void sendUserFeedback(String userFeedback, final RSResponseVoid responseCallback){
        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("feedback");
        uriBuilder.appendQueryParameter("userFeedback",userFeedback);

        String feedbackURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    responseCallback.complete(true);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.POST, feedbackURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, responseCallback);
    }

    /**
     * Starts a conversation with a store: a POST to user/messages/stores followed by the store id,
     * with the text passed through encryptMessage as the message parameter. Untagged, so it is not
     * cancelled by a later call.
     */
    public void messageStartStore(String storeId, String message, final RSResponseVoid responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("messages");
        uriBuilder.appendPath("stores");
        uriBuilder.appendPath(storeId);
        uriBuilder.appendQueryParameter("message",RSApplication.getInstance().encryptMessage(message));

        String messageStoreURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    responseCallback.complete(true);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.POST, messageStoreURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, responseCallback);
    }

    /**
     * Records a mood with a POST to user/messages/mood carrying the encrypted message, the mood
     * and the store id as query parameters; success calls complete(true).
     */
    public void messageRecordMood(String storeId, String message, String mood, final RSResponseVoid responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("messages");
        uriBuilder.appendPath("mood");
        uriBuilder.appendQueryParameter("message",RSApplication.getInstance().encryptMessage(message));
        uriBuilder.appendQueryParameter("mood",mood);
        uriBuilder.appendQueryParameter("storeId",storeId);

        String messageRecordURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    responseCallback.complete(true);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.POST, messageRecordURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, responseCallback);
    }

    /**
     * Sends a merchant suggestion as the userSuggestion query parameter of a POST; success calls
     * complete(true).
     */
    public void sendMerchantSuggestion(String userSuggestion, final RSResponseVoid responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("suggestion");
        uriBuilder.appendQueryParameter("userSuggestion",userSuggestion);

        String suggestionURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    responseCallback.complete(true);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.POST, suggestionURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, responseCallback);

    }

    /**
     * Loads the full store view from stores followed by the id; ModelGenerator builds an
     * RSStoreExpanded from the whole parsed map, delivered through completeStoreExpandedDetail.
     */
    public void getStoreExpanded(String storeId, final RSResponseStore responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("stores");
        uriBuilder.appendPath(storeId);
        String storeURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){

                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSStoreExpanded store = ModelGenerator.generateExpandedStoreView(parsed);
                    responseCallback.completeStoreExpandedDetail(store);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_STORE_EXPANDED";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, storeURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Uses the same URL as getStoreExpanded but builds a plain RSStore from the response field and
     * calls completeStoreDetail. Its tag, GET_STORE, differs, so each method cancels only earlier
     * requests of its own kind.
     */
    public void generateStore(String storeId,  final RSResponseStore responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("stores");
        uriBuilder.appendPath(storeId);
        String storeURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){

                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSStore store = RSStore.instanceFromDictionary(parsed.response);
                    responseCallback.completeStoreDetail(store);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_STORE";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, storeURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Checks the user in at a store with a POST to user/action/checkin/location, the store id as a
     * query parameter; the result becomes an RSCheckin. The GET_LOCATION_CHECKIN tag is shared
     * with locationQRCodeCheckin and checkinToEvent, so starting any of the three cancels a
     * pending request of the others.
     */
    public void locationCheckin(String storeId,  final RSResponseStore responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("action");
        uriBuilder.appendPath("checkin");
        uriBuilder.appendPath("location");

        uriBuilder.appendQueryParameter("storeId",storeId);

        String checkinURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSCheckin checkin = RSCheckin.instanceFromDictionary(parsed.response);
                    responseCallback.completeCheckin(checkin);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_LOCATION_CHECKIN";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.POST, checkinURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * QR check-in at a store: a POST to user/action/checkin/code with the store id and the decoded
     * code text as query parameters, reported through completeCheckin like the location check-in
     * it shares a tag with.
     */
    public void locationQRCodeCheckin(String storeId, String qrCodeData,  final RSResponseStore responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("action");
        uriBuilder.appendPath("checkin");
        uriBuilder.appendPath("code");

        uriBuilder.appendQueryParameter("storeId",storeId);
        uriBuilder.appendQueryParameter("qrcodeDecoded",qrCodeData);

        String checkinURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSCheckin checkin = RSCheckin.instanceFromDictionary(parsed.response);
                    responseCallback.completeCheckin(checkin);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_LOCATION_CHECKIN";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.POST, checkinURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Checks in to an event with a POST to events followed by the id and checkin, the code as
     * checkinCode. It reports through the store callback's completeCheckin and shares the location
     * check-in tag.
     */
    public void checkinToEvent(String eventId, String code,  final RSResponseStore responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("events");
        uriBuilder.appendPath(eventId);
        uriBuilder.appendPath("checkin");

        uriBuilder.appendQueryParameter("checkinCode",code);

        String checkinURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSCheckin checkin = RSCheckin.instanceFromDictionary(parsed.response);
                    responseCallback.completeCheckin(checkin);
                }            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_LOCATION_CHECKIN";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.POST, checkinURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Checks in by scanned code with a POST to user/scan/checkin; the result is a stacked view
     * delivered through completeSearch on the search callback, under its own GET_CHECKIN tag.
     */
    public void scanToCheckin(String checkInCode,  final RSResponseSearch responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("scan");
        uriBuilder.appendPath("checkin");

        uriBuilder.appendQueryParameter("checkinCode",checkInCode);

        String scanCheckinURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSStackedView stackView = ModelGenerator.generateStackedView(parsed);
                    responseCallback.completeSearch(stackView);
                }           
             }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_CHECKIN";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.POST, scanCheckinURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Fetches a redemption code with a GET to user/rewards followed by the reward id and code, the
     * store id as a query parameter; the result becomes an RSRewardCode. It shares GET_REDEEM_CODE
     * with redeemReward, so starting one cancels a pending request of the other.
     */
    public void getRedeemCode(String rewardId,  String storeId, final RSResponseReward responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("rewards");
        uriBuilder.appendPath(rewardId);
        uriBuilder.appendPath("code");
        uriBuilder.appendQueryParameter("storeId", storeId);
        String rewardCode = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSRewardCode store = RSRewardCode.instanceFromDictionary(parsed.response);
                    responseCallback.onRewardCode(store);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_REDEEM_CODE";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, rewardCode, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Redeems a reward with a POST to user/rewards followed by the reward id and redeem, the store
     * id as a query parameter; success calls complete(true).
     */
    public void redeemReward(String rewardId, String storeId, final RSResponseVoid responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("rewards");
        uriBuilder.appendPath(rewardId);
        uriBuilder.appendPath("redeem");
        uriBuilder.appendQueryParameter("storeId", storeId);
        String redeemURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    responseCallback.complete(true);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_REDEEM_CODE";
        // Same tag as getRedeemCode, so a redeem request started while a code request is pending
        // cancels the code request, whose callback then hears nothing.
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.POST, redeemURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }


    /**
     * Leaves a store's reward program with a DELETE to stores followed by the id and rewards;
     * success calls optOutSuccess without passing data.
     */
    public void optOutRewardProgram(String storeId, final RSResponseStore responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("stores");
        uriBuilder.appendPath(storeId);
        uriBuilder.appendPath("rewards");
        String storeURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    responseCallback.optOutSuccess();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "OPT_OUT_REWARDS";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.DELETE, storeURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Applies a referral share key with a POST to user/referral; ModelGenerator builds an
     * RSReferral from the parsed map, delivered through onReferralCallback.
     */
    public void applyReferralCode(String shareKey, final RSResponseReferral responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("referral");
        uriBuilder.appendQueryParameter("shareKey", shareKey);

        String referralURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSReferral referralView = ModelGenerator.generateReferralView(parsed);
                    responseCallback.onReferralCallback(referralView);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "OPT_OUT_REWARDS";
        // This tag equals the one in optOutRewardProgram, so starting either call cancels a
        // pending request of the other.
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.POST, referralURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Applies an incoming link with a POST to user/link, sending the link and apiFormat=true as
     * query parameters, and reports the result like applyReferralCode through onReferralCallback,
     * under its own APPLY_DEEP_LINK tag.
     */
    public void applyLink(String link, final RSResponseReferral responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("link");
        uriBuilder.appendQueryParameter("link", link);
        uriBuilder.appendQueryParameter("apiFormat", "true");

        String referralURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSReferral referralView = ModelGenerator.generateReferralView(parsed);
                    responseCallback.onReferralCallback(referralView);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "APPLY_DEEP_LINK";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.POST, referralURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Fetches the content behind a notification with a GET to user/generate/notification, passing
     * its type and type id; the result is a stacked view delivered through completeCoupons on a
     * coupon callback.
     */
    public void getNotificationContent(String notificationType, String notificationTypeId, final RSResponseCoupon responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("generate");
        uriBuilder.appendPath("notification");
        uriBuilder.appendQueryParameter("notificationType", notificationType);
        uriBuilder.appendQueryParameter("notificationTypeId", notificationTypeId);


        String referralURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSStackedView stackedView = ModelGenerator.generateStackedView(parsed);
                    responseCallback.completeCoupons(stackedView);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "NOTIFICATIONS";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, referralURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Requests a share link for the app with a GET to generate/link/app; the response map becomes
     * an RSShare delivered through completeShare.
     */
    public void shareApp(final RSResponseShare responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("generate");
        uriBuilder.appendPath("link");
        uriBuilder.appendPath("app");
        String appURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSShare share = RSShare.instanceFromDictionary(parsed.response);
                    responseCallback.completeShare(share);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "SHARE_APP";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, appURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Requests a share link for one store from generate/link/store followed by the store id, under
     * tag SHARE_STORE, reporting through completeShare.
     */
    public void shareStore(String storeId, final RSResponseShare responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("generate");
        uriBuilder.appendPath("link");
        uriBuilder.appendPath("store");
        uriBuilder.appendPath(storeId);
        String shareURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSShare share = RSShare.instanceFromDictionary(parsed.response);
                    responseCallback.completeShare(share);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "SHARE_STORE";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, shareURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Marks a store as a favorite with a POST to user/favorites/stores followed by the id;
     * untagged, and the parsed response field goes to completeFavoriteStoreAdd.
     */
    public void storeFavoriteAdd(String storeId,  final RSResponseFavorite responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("favorites");
        uriBuilder.appendPath("stores");
        uriBuilder.appendPath(storeId);
        String profileURL = RSApplication.getInstance().applyLocation(uriBuilder);


        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponse parsed = new Gson().fromJson(response.toString(), RSResponse.class);
                    responseCallback.completeFavoriteStoreAdd(parsed.response);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.POST, profileURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, responseCallback);
    }

    /**
     * Removes a store favorite with a DELETE to the same URL as storeFavoriteAdd; the parsed
     * response field goes to completeFavoriteStoreDelete, and errors are also logged before being
     * reported.
     */
    public void storeFavoriteDelete(String storeId,  final RSResponseFavorite responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("favorites");
        uriBuilder.appendPath("stores");
        uriBuilder.appendPath(storeId);
        String profileURL = RSApplication.getInstance().applyLocation(uriBuilder);


        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponse parsed = new Gson().fromJson(response.toString(), RSResponse.class);
                    responseCallback.completeFavoriteStoreDelete(parsed.response);
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                android.util.Log.v("Favorite Delete Erorr: ", String.valueOf(error.getMessage()));
                responseCallback.completeError(error.getMessage());
            }
        };

        JSONObject object = new JSONObject();

        RSRequest request = new RSRequest(Request.Method.DELETE, profileURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, responseCallback);
    }

    /**
     * Searches stores and coupons with a GET to search, the text as the query parameter;
     * Uri.Builder percent-encodes it, so "pizza place" is sent as pizza%20place. The SEARCH tag
     * cancels any earlier search still in flight, so only the latest query's callback receives
     * results.
     */
    public void searchStoresAndCoupons(String sSearch, final RSResponseSearch responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("search");
        uriBuilder.appendQueryParameter("query", sSearch);

        String searchURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSStackedView stackedView = ModelGenerator.generateStackedView(parsed);
                    responseCallback.completeSearch(stackedView);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "SEARCH";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, searchURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Loads the user's favorites with a GET to user/favorites; the parsed map becomes an
     * RSStackedView delivered through completeFavorites.
     */
    public void getFavorites(final RSResponseFavorite responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("favorites");
        String profileURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSStackedView stackedView = ModelGenerator.generateStackedView(parsed);
                    responseCallback.completeFavorites(stackedView);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "GET_FAVORITES";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, profileURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Requests a share link for one coupon from generate/link/coupon followed by the coupon id,
     * under tag SHARE_COUPON, reporting through completeShare.
     */
    public void shareCoupon(String couponId, final RSResponseShare responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("generate");
        uriBuilder.appendPath("link");
        uriBuilder.appendPath("coupon");
        uriBuilder.appendPath(couponId);
        String shareURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponseMap parsed = new Gson().fromJson(response.toString(), RSResponseMap.class);
                    RSShare share = RSShare.instanceFromDictionary(parsed.response);
                    responseCallback.completeShare(share);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "SHARE_COUPON";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.GET, shareURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Creates a user coupon with a multipart POST to coupons, with name, store name and formatted
     * expiration date as query parameters. Each image is attached only when its file is not null,
     * as couponImage and barcodeImage. The listener reports true without running isSuccess, so
     * only an HTTP-level error reaches completeError.
     */
    public void createCoupon(File couponImage, File barcode, String couponName, String storeName, Date expirationDate, final RSResponseCoupon responseCallback){

        // Two-digit month, two-digit day and four-digit year joined by hyphens, so the fifth day
        // of the third month is sent as 03-05 followed by the year; Locale.US keeps the digits
        // ASCII whatever the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        String dateString = dateFormat.format(expirationDate);

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("coupons");
        uriBuilder.appendQueryParameter("couponName", couponName);
        uriBuilder.appendQueryParameter("storeName", storeName);
        uriBuilder.appendQueryParameter("couponExpiration", dateString);

        String couponUrl = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseCallback.completeAddCoupon(true);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        RSMultiParRequest multiPartRequest = new RSMultiParRequest(couponUrl, errorListener, listener);

        if(couponImage != null) {
            multiPartRequest.addFileUpload("couponImage", couponImage);
        }
        if(barcode != null) {
            multiPartRequest.addFileUpload("barcodeImage", barcode);
        }
        // Same single-attempt policy as updateProfile: 25 seconds, no retries, so image files are
        // never uploaded twice by Volley.
        multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0F));

        RSApplication.getInstance().applyUserCredentials(multiPartRequest);

        this.addToRequestQueue(multiPartRequest, responseCallback);
    }

    /**
     * Loads the user's preferences with a GET to user/preferences. The response is read as
     * RSResponseParseArrayString, and each element's text form is parsed again by Gson into an
     * RSUserPreference. Elements that fail to parse are logged and skipped, so the list passed to
     * completeUserPreferences can be shorter than the response array.
     */
    public void getPreferences(final RSResponsePreference responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("preferences");
        String profileURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    Gson gson = new Gson();
                    RSResponseParseArrayString preferenceResponse = gson.fromJson(response.toString(), RSResponseParseArrayString.class);
                    ArrayList<RSUserPreference> userPreference = new ArrayList<RSUserPreference>();
                    for (int i = 0; i < preferenceResponse.response.size(); i++) {
                        Object deserialize = preferenceResponse.response.get(i);
                        try{
                            RSUserPreference preference = gson.fromJson(deserialize.toString(), RSUserPreference.class);
                            userPreference.add(preference);
                        }catch (Exception e){
                            android.util.Log.v("Exception", e.toString());
                        }
                    }

                    responseCallback.completeUserPreferences(userPreference);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        JSONObject object = new JSONObject();

        RSRequest request = new RSRequest(Request.Method.GET, profileURL, object, listener, errorListener);

        RSApplication.getInstance().applyUserCredentials(request);

        this.addToRequestQueue(request, responseCallback);
    }

    /**
     * Updates one preference with a POST to user/preferences, sending its name and value as query
     * parameters; the parsed response field is passed to completePreferenceUpdate.
     */
    public void updatePreference(String preferenceName, String preferenceValue, final RSResponsePreference responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("preferences");
        uriBuilder.appendQueryParameter("preferenceName", preferenceName);
        uriBuilder.appendQueryParameter("preferenceValue", preferenceValue);
        String profileURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponse parsed = new Gson().fromJson(response.toString(), RSResponse.class);
                    responseCallback.completePreferenceUpdate(parsed.response);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.POST, profileURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, responseCallback);
    }

    /**
     * Records a metric name and value with a POST to user/record. The callback may be null: both
     * listeners check it, isSuccess accepts null, and addToRequestQueue then drops an offline call
     * silently. Untagged, so metric calls never cancel one another.
     */
    public void recordMetric(String metricName, String metricValue, final RSResponseMetric responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("record");
        uriBuilder.appendQueryParameter("metricName", metricName);
        uriBuilder.appendQueryParameter("metricValue",metricValue);
        String metricURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    RSResponse parsed = new Gson().fromJson(response.toString(), RSResponse.class);
                    if (responseCallback != null) {
                        responseCallback.completeMetricRecord(true);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (responseCallback != null) {
                    responseCallback.completeError(error.getMessage());
                }
            }
        };

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.POST, metricURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, responseCallback);
    }

    /**
     * Reports entering a beacon region with a POST to user/region/enter. The first identifier is
     * sent as regionId and the second and third as majorVersion and minorVersion, each via
     * toString. Tagged USER_ENTERED_REGION, so a new enter report cancels a pending one but not an
     * exit report.
     */
    public void userEnteredRegion(org.altbeacon.beacon.Region region, final RSResponseMetric responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("region");
        uriBuilder.appendPath("enter");
        uriBuilder.appendQueryParameter("regionId",region.getId1().toString());

        // When the second or third identifier is null nothing is sent and the callback is never
        // invoked, so the caller gets no signal that the report was skipped.
        if(region.getId2() == null || region.getId3() == null){
            return ;
        }

        uriBuilder.appendQueryParameter("majorVersion", region.getId2().toString());
        uriBuilder.appendQueryParameter("minorVersion",region.getId3().toString());
        String regionURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    //Record successful region enter
                    responseCallback.completeMetricRecord(true);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "USER_ENTERED_REGION";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.POST, regionURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }

    /**
     * Mirror of userEnteredRegion for leaving a region, posting to user/region/exit with the same
     * three identifiers. It uses its own USER_EXITED_REGION tag, so enter and exit reports do not
     * cancel each other.
     */
    public void userExitedRegion(org.altbeacon.beacon.Region region, final RSResponseMetric responseCallback){

        Uri.Builder uriBuilder = generateAPIBaseURL();
        uriBuilder.appendPath("user");
        uriBuilder.appendPath("region");
        uriBuilder.appendPath("exit");
        uriBuilder.appendQueryParameter("regionId", region.getId1().toString());

        // Same early return as on entering: a region missing the second or third identifier
        // produces no request and no callback.
        if(region.getId2() == null || region.getId3() == null){
            return ;
        }

        uriBuilder.appendQueryParameter("majorVersion", region.getId2().toString());
        uriBuilder.appendQueryParameter("minorVersion", region.getId3().toString());
        String regionURL = RSApplication.getInstance().applyLocation(uriBuilder);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean success = isSuccess(response, responseCallback);
                if (success){
                    responseCallback.completeMetricRecord(true);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // Tag This request so we can cancel it if other requests fire off
        String request_tag = "USER_EXITED_REGION";
        cancelPendingRequests(request_tag);

        JSONObject object = new JSONObject();
        RSRequest request = new RSRequest(Request.Method.POST, regionURL, object, listener, errorListener);
        RSApplication.getInstance().applyUserCredentials(request);
        this.addToRequestQueue(request, request_tag, responseCallback);
    }
}
