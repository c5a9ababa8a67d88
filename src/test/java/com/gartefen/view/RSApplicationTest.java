/*
 * Tests the application object's own jobs against the stub server: the launch flow from the splash
 * screen, chat text encryption, request credentials and logout, location on request URLs, and
 * badge-count broadcasts. Each test starts the server and picks up the single application instance
 * in setUp. It then calls the application's methods directly and checks the values, headers, query
 * parameters or broadcasts they produce.
 */
package com.gartefen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSChat;
import com.gartefen.api.model.RSMessage;
import com.gartefen.api.response.RSRequest;
import com.gartefen.api.response.RSResponseVoid;
import com.gartefen.api.response.RSResponseVoidI;
import com.gartefen.testsupport.TestEnv;
import com.raldazo.raldazo.view.LoginActivity;
import com.raldazo.raldazo.view.SplashScreenActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RSApplicationTest {

    /**
     * The application singleton, read again before each test.
     */
    private RSApplication app;

    @Before
    public void setUp() {
        TestEnv.server();
        app = RSApplication.getInstance();
    }

    /** Launch: the splash loads the affiliate's style from the server, then opens the login screen. */
    @Test
    public void splashLoadsStyleAndOpensLogin() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();

        // The splash opens the next screen only after the style response arrives, so the test
        // waits until a started activity is recorded. It peeks rather than takes, so the check
        // below can still take that activity.
        TestEnv.waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Campus Deals", app.getCurrentAffiliate().applicationTitle);
        // The primary colour is compared as the int that Color.parseColor gives, so the
        // affiliate's hex string must parse to that same value.
        assertEquals(Color.parseColor("#1E88E5"), RSApplication.getPrimaryColorStd());
        assertTrue(app.getCurrentAffiliate().rewardsEnabled);
    }

    /** Chat text: decrypt inverts encrypt; text that is not in that form stays as it is. */
    @Test
    public void chatMessagesDecryptWhatEncryptMade() {
        RSMessage message = new RSMessage();
        message.message = app.encryptMessage("Is the café open late? ☕");
        // The encrypted form must not contain the plain words, so encryption did not just hand the
        // text back.
        assertFalse(message.message.contains("café"));
        app.decryptChatMessage(message);
        // The accented letter and the emoji survive the round trip, so the encoding keeps
        // characters outside ASCII.
        assertEquals("Is the café open late? ☕", message.message);

        RSChat chat = new RSChat();
        chat.lastMessage = "plain words, not base64";
        app.decryptChat(chat);
        // Text that is not in the encrypted form is left as it is, not replaced or cleared.
        assertEquals("plain words, not base64", chat.lastMessage);

        RSMessage empty = new RSMessage();
        app.decryptChatMessage(empty);
        // A message with no text stays null; decrypting it does not turn it into an empty string.
        assertNull(empty.message);
    }

    /** The session's credentials go on user requests until logout; the app key always does. */
    @Test
    public void logoutDropsUserCredentials() throws Exception {
        app.setupUser("42", "user-key");
        // The request has no listeners; it is built only so its headers can be read after the
        // credentials are applied.
        RSRequest before = new RSRequest("http://127.0.0.1/x", new JSONObject(), null, null);
        app.applyUserCredentials(before);
        assertEquals("42", before.getHeaders().get("X-User-Id"));
        assertEquals("user-key", before.getHeaders().get("X-User-Key"));

        app.logout();

        RSRequest after = new RSRequest("http://127.0.0.1/x", new JSONObject(), null, null);
        app.applyUserCredentials(after);
        Map<String, String> headers = after.getHeaders();
        // After logout the app key header is still set, so requests keep naming the app while the
        // user fields are gone.
        assertEquals("uc-raldazo-key", headers.get("X-Api-Key"));
        assertFalse(headers.containsKey("X-User-Id"));
        assertNull(app.getCurrentUserId());
    }

    /** Location: once enabled (and permitted) requests carry it; after a skip they don't. */
    @Test
    public void locationIsSentOnlyWhenEnabled() {
        // Permission, an enabled GPS provider and a last-known position are all set on the shadows
        // first, so registerForLocation has a fix to use.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.8017);
        here.setLongitude(-89.6436);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        app.registerForLocation();
        // applyLocation returns the built URL as a string, so it is parsed back to read its query
        // parameters.
        Uri on = Uri.parse(app.applyLocation(Uri.parse("http://127.0.0.1/v2.3/rewards").buildUpon()));
        assertEquals("39.8017", on.getQueryParameter("latitude"));
        assertEquals("-89.6436", on.getQueryParameter("longitude"));

        app.skipLocation();
        Uri off = Uri.parse(app.applyLocation(Uri.parse("http://127.0.0.1/v2.3/rewards").buildUpon()));
        // After skipLocation no latitude is added, even though the permission and the fix are
        // still in place.
        assertNull(off.getQueryParameter("latitude"));
    }

    /** Badges: the counts come from the server (a new user with one chat) and are announced by their broadcasts. */
    @Test
    public void countUpdatesAreBroadcast() {
        // A brand-new account, so its counts start from the server's seed with no rewards.
        TestEnv.register(TestEnv.newEmail("counts-"));
        final List<Boolean> sent = new ArrayList<>();
        // Starting a message thread with store 101 gives the new user exactly one chat, which the
        // messages count below must show.
        GarteFenAPI.getInstance().messageStartStore("101", "Do you have oat milk?", new RSResponseVoid(new RSResponseVoidI() {
            @Override public void complete(Boolean complete) { sent.add(complete); }
            @Override public void onAPIErrorCallback(String errorMessage) { }
        }));
        TestEnv.waitFor(() -> !sent.isEmpty());

        final List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        };
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
        // One receiver is registered for both actions, and the list records which action each
        // delivery carried.
        lbm.registerReceiver(receiver, new IntentFilter("update_rewards_count"));
        lbm.registerReceiver(receiver, new IntentFilter("update_messages_count"));

        app.updateRewardsCount();
        app.updateMessagesCount();
        // Both updates fetch from the server first, so their broadcasts come later and the test
        // waits for two.
        TestEnv.waitFor(() -> received.size() == 2);

        assertTrue(received.contains("update_rewards_count"));
        assertTrue(received.contains("update_messages_count"));
        assertEquals(0, app.getRewardsCount());
        assertEquals(1, app.getMessagesCount());
    }
}
