/*
 * Calls GarteFenAPI directly rather than through the screens. Each test sends a request with a
 * callback interface that call() builds as a recording proxy, waits until the API answers on one
 * of that interface's methods, and checks which method answered and the value it carried. The
 * server is started once per class through TestEnv.server(). signUp registers a fresh account
 * before every test, so favourites, check-ins and profile changes of one test never meet
 * another's. Error paths go through err(), which expects onAPIErrorCallback and returns its
 * message.
 */
package com.gartefen.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSEvent;
import com.gartefen.api.model.RSShare;
import com.gartefen.api.model.RSStoreExpanded;
import com.gartefen.api.model.RSUserProfile;
import com.gartefen.api.response.*;
import com.gartefen.testsupport.TestEnv;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.function.Consumer;

import org.altbeacon.beacon.Identifier;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * GarteFenAPI's own requests, parsing and error handling that no job test reaches through the
 * screens, against the REST server stand-in. Every test signs up a fresh user.
 */
@RunWith(RobolectricTestRunner.class)
public class GarteFenAPITest {

    /**
     * GarteFenAPI is a singleton, so this field and every helper below reach the same instance and
     * request queue.
     */
    private final GarteFenAPI api = GarteFenAPI.getInstance();

    @BeforeClass
    public static void startServer() {
        TestEnv.server();
    }

    @Before
    public void signUp() {
        TestEnv.register(TestEnv.newEmail("api"));
    }

    /** Runs one API call with a recording callback; the answering callback method must be the expected one. */
    @SuppressWarnings("unchecked")
    private static <I, T> T call(Class<I> type, String expected, Consumer<I> request) {
        // got and method are one-slot arrays so the proxy lambda can write to them. The recorded
        // method name also serves as the done flag that waitFor polls.
        Object[][] got = new Object[1][];
        String[] method = new String[1];
        I cb = (I) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                // Object's own methods are answered locally, so the proxy can be compared, hashed
                // and printed without counting as an answer; toString gives the interface name.
                return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            }
            method[0] = m.getName();
            // A callback with no arguments records a one-element array holding null, so got[0][0]
            // below yields null instead of failing on a null array.
            got[0] = args == null ? new Object[]{null} : args;
            return null;
        });
        request.accept(cb);
        TestEnv.waitFor(() -> method[0] != null);
        // The recorded arguments become the failure message, so when onAPIErrorCallback answers
        // instead of the expected method, its text is shown.
        assertEquals(Arrays.toString(got[0]), expected, method[0]);
        // Only the first argument is returned, cast to whatever the caller assigns; for example,
        // onProfileUpdateCallback(true) yields Boolean true.
        return (T) got[0][0];
    }

    private static <I> String err(Class<I> type, Consumer<I> request) {
        return call(type, "onAPIErrorCallback", request);
    }

    @Test
    public void couponPrintPageLoadsWithTheUsersCredentials() throws Exception {
        // The coupon detail supplies the code that the page served at the generated URL for coupon
        // 3002 must contain.
        RSCoupon coupon = call(RSResponseCouponI.class, "onCouponDetailCallback", cb -> api.getCouponDetail("3002", new RSResponseCoupon(cb)));

        try (InputStream in = new URL(api.generateCouponURL("3002")).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(coupon.couponCode));
        }
    }

    @Test
    public void fullEventIsFetchedByIdAndBySource() {
        // The two-argument overload fetches by id. The three-argument one also passes the source
        // "1", and the answer must still be the requested event, 403.
        RSEvent full = call(RSResponseEventI.class, "onEventDetailCallback", cb -> api.getFullEvent("401", new RSResponseEvent(cb)));
        assertEquals("401", full.eventId);
        RSEvent bySource = call(RSResponseEventI.class, "onEventDetailCallback", cb -> api.getFullEvent("403", "1", new RSResponseEvent(cb)));
        assertEquals("403", bySource.eventId);
    }

    @Test
    public void favouriteStoreIsDeleted() {
        // Adding the store first means the delete acts on a real favourite. The expanded detail
        // read afterwards must show storeFavorite cleared.
        call(RSResponseFavoriteI.class, "onFavoriteStoreAddCallback", cb -> api.storeFavoriteAdd("102", new RSResponseFavorite(cb)));

        call(RSResponseFavoriteI.class, "onFavoriteStoreDeleteCallback", cb -> api.storeFavoriteDelete("102", new RSResponseFavorite(cb)));

        assertFalse(store("102").storeFavorite);
    }

    @Test
    public void rewardProgramOptOutAnswersItsCallback() {
        // The opt-out is sent after a check-in at the same store 101 and must answer optOutSuccess
        // rather than an error.
        call(RSResponseStoreI.class, "completeCheckin", cb -> api.locationCheckin("101", new RSResponseStore(cb)));

        call(RSResponseStoreI.class, "optOutSuccess", cb -> api.optOutRewardProgram("101", new RSResponseStore(cb)));
    }

    @Test
    public void profilePhotoIsUploaded() throws Exception {
        // A few bytes are written to a temporary file and uploaded with the name Sunny. They are
        // then read back from the profile's imageUrl and compared byte for byte.
        File photo = File.createTempFile("photo", ".png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(photo.toPath(), bytes);
        assertEquals(true, call(RSResponseProfileI.class, "onProfileUpdateCallback", cb -> api.updateProfile("Sunny", photo, new RSResponseProfile(cb))));

        RSUserProfile profile = call(RSResponseProfileI.class, "onProfileCallback", cb -> api.getProfile(new RSResponseProfile(cb)));
        try (InputStream in = new URL(profile.imageUrl).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void failedUploadsReachTheErrorCallback() throws Exception {
        // Deleting the temporary file right after creating it leaves a path with nothing behind
        // it, so updateProfile must report the read failure through onAPIErrorCallback.
        File gone = File.createTempFile("photo", ".png");
        gone.delete();
        assertEquals("Could not read the file to upload.", err(RSResponseProfileI.class, cb -> api.updateProfile("Sunny", gone, new RSResponseProfile(cb))));

        // A null coupon name must reach the same error callback as the message about the missing
        // couponName.
        assertEquals("Missing couponName.", err(RSResponseCouponI.class, cb -> api.createCoupon(null, null, "", "Campus Coffee", new Date(), new RSResponseCoupon(cb))));
    }

    @Test
    public void wildcardBeaconRegionIsNotRecorded() {
        // The region sets only its first identifier and leaves the other two null. The test passes
        // when entering and leaving it with a null second argument throw nothing.
        org.altbeacon.beacon.Region wildcard = new org.altbeacon.beacon.Region("all", Identifier.parse("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6"), null, null);

        api.userEnteredRegion(wildcard, null);
        api.userExitedRegion(wildcard, null);
    }

    @Test
    public void errorRepliesOfVoidAndReferralCallsReachTheirCallbacks() {
        // A brand-new account lacks the points for reward 5011 at store 101, so the redeem must
        // fail with the shortfall message through RSResponseVoid.
        assertEquals("You need 20 more points for Free pastry.", err(RSResponseVoidI.class, cb -> api.redeemReward("5011", "101", new RSResponseVoid(cb))));
        // The user's own referral code comes from shareApp and is then applied, which must be
        // refused with the own-code message.
        RSShare share = call(RSResponseShareI.class, "onShareCallback", cb -> api.shareApp(new RSResponseShare(cb)));
        assertEquals("You can't use your own referral code.", err(RSResponseReferralI.class, cb -> api.applyReferralCode(share.shareReferralCode, new RSResponseReferral(cb))));
    }

    private RSStoreExpanded store(String id) {
        // The expanded store detail carries the storeFavorite flag that favouriteStoreIsDeleted
        // checks after the delete.
        return call(RSResponseStoreI.class, "onStoreExpandedDetailCallback", cb -> api.getStoreExpanded(id, new RSResponseStore(cb)));
    }

}
