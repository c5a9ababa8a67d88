/*
 * Drives the coupon detail, store page, check-in, messaging, sharing, home-screen shortcut and
 * quick-scan screens under Robolectric, against the server that TestEnv.server() starts once per
 * JVM. Before each test a new account is registered at an address that has never been used.
 * Screens are built through the OpenedScreens rule, which tears them down when the test ends.
 * Helpers first fetch real coupon and store objects through GarteFenAPI, so each screen gets the
 * same parcelable that the app would pass it. Results that depend on the server are polled with
 * TestEnv.waitFor, which advances the main looper until a condition holds or 15 s pass.
 */
package com.gartefen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.gartefen.R;
import com.gartefen.adapters.RSMainFragmentAdapter;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.model.RSCheckin;
import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSStoreExpanded;
import com.gartefen.api.response.RSResponseCoupon;
import com.gartefen.api.response.RSResponseCouponI;
import com.gartefen.api.response.RSResponseFavorite;
import com.gartefen.api.response.RSResponseFavoriteI;
import com.gartefen.api.response.RSResponseStore;
import com.gartefen.api.response.RSResponseStoreI;
import com.gartefen.testsupport.TestEnv;
import com.gartefen.view.RSApplication;
import com.gartefen.view.RSCheckinActivity;
import com.gartefen.view.RSCouponDetailActivity;
import com.gartefen.view.RSMainActivity;
import com.gartefen.view.RSMessageAddActivity;
import com.gartefen.view.RSMoodAddActivity;
import com.gartefen.view.RSNotificationLinkActivity;
import com.gartefen.view.RSQRCodeActivity;
import com.gartefen.view.RSQuickCheckinActivity;
import com.gartefen.view.RSStoreActivity;
import com.gartefen.view.RSStoreExpandedActivity;
import com.gartefen.view.RSStoreHoursActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.raldazo.raldazo.view.TopStoresActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Coupon detail, the local store page with its actions, a non-local store and the quick scan, for
 * a signed-up user against the stub REST server.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreAndCouponJobsTest {

    /** Seed data (stubs/server/seed.json): local store 101 with coupons 3001/3002, national store 201. */
    private static final String LOCAL_STORE_ID = "101";
    private static final String LOCAL_STORE_NAME = "Campus Coffee";
    /**
     * This is the QR payload for the local store, so a quick scan of it has to open store 101's
     * page.
     */
    private static final String STORE_QR_CODE = "GF-STORE-101";
    private static final String COUPON_ID = "3001";
    private static final String NATIONAL_STORE_ID = "201";
    /** Store 102 takes check-ins by its QR code only. */
    private static final String QR_ONLY_STORE_ID = "102";
    /**
     * The check-in screen is handed this code after it asks for a scan, and its title should then
     * name store 102.
     */
    private static final String QR_ONLY_STORE_CODE = "GF-STORE-102";

    /**
     * server() returns at once if an earlier test class in the same JVM already started the
     * server, so every class can call it safely.
     */
    @BeforeClass
    public static void startServer() {
        TestEnv.server();
    }

    /** Each test's screens are closed at its end, as leaving the app would, so none lingers. */
    @Rule
    public final TestEnv.OpenedScreens screens = new TestEnv.OpenedScreens();

    /**
     * Each test gets an address built from the nano clock, so favourites and chats from earlier
     * tests never reach its assertions.
     */
    @Before
    public void signUp() {
        TestEnv.register(TestEnv.newEmail("store"));
    }

    // ---- coupon detail ----

    @Test
    public void couponDetailHeartMakesItAFavourite() {
        RSCouponDetailActivity detail = couponDetail();

        // This calls the heart's handler directly and passes it the same view that a tap on the
        // heart would pass.
        detail.toggleFavorite(detail.findViewById(R.id.favoriteButton));

        // The test polls the server's favourites rather than the view, so it passes only after the
        // add request has been answered.
        TestEnv.waitFor(() -> favoriteIds().contains(COUPON_ID));
    }

    @Test
    public void couponDetailSharesTitleAndLink() {
        RSCouponDetailActivity detail = couponDetail();

        detail.shareCoupon(null);

        // Any other started intents are skipped until one with ACTION_SEND appears.
        Intent share = TestEnv.startedWithAction(detail, Intent.ACTION_SEND);
        RSCoupon coupon = detail.getIntent().getParcelableExtra("coupon");
        // The expected title is read from the detail screen's own intent, so it matches the parcel
        // the screen got; the shared text must start with that title and a newline.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(coupon.couponTitle + "\n"));
    }

    @Test
    public void couponDetailMoreOffersOpensTheStore() {
        RSCouponDetailActivity detail = couponDetail();

        // performClick goes through the container's real click listener, not a handler called by
        // name.
        detail.findViewById(R.id.storeMoreContainer).performClick();

        // The store parcel on the started intent must be the coupon's own store, 101.
        RSStore store = TestEnv.started(detail, RSStoreActivity.class).getParcelableExtra("store");
        assertEquals(LOCAL_STORE_ID, store.storeId);
    }

    // ---- store page ----

    @Test
    public void storePageShowsTheStoreAndItsHeartFavouritesIt() {
        RSStoreExpandedActivity page = storePage(LOCAL_STORE_ID);
        TextView about = page.findViewById(R.id.storeAbout);
        assertTrue(about.getText().length() > 0);
        // isShown is true only if the map fragment's view and all of its ancestors are visible.
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.mapview).getView().isShown());

        page.findViewById(R.id.favoriteButton).performClick();

        // As with the coupon heart, this passes once the server lists the store among the
        // favourites.
        TestEnv.waitFor(() -> favoriteIds().contains(LOCAL_STORE_ID));
    }

    @Test
    public void storeHoursOpenInTheirOwnScreen() {
        RSStoreExpandedActivity page = storePage(LOCAL_STORE_ID);

        page.showStoreHours(null);

        // The hours travel as a parcelable ArrayList extra named "hours", and the hours screen is
        // opened with that same intent.
        Intent hours = TestEnv.started(page, RSStoreHoursActivity.class);
        RecyclerView list = screens.open(RSStoreHoursActivity.class, hours).get().findViewById(R.id.storeHourList);
        assertEquals(hours.getParcelableArrayListExtra("hours").size(), list.getAdapter().getItemCount());
        // This rules out both counts being zero, which would let the assertion above pass without
        // any rows.
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void checkInAtTheStoreThenByQrCode() {
        // Store 102 takes check-ins by QR code only, so pressing check-in has to lead to the scan
        // prompt instead of a finished check-in.
        ActivityController<RSCheckinActivity> controller = checkInAtTheStore(QR_ONLY_STORE_ID);
        RSCheckinActivity checkin = controller.get();
        TextView title = checkin.findViewById(R.id.checkin_title);
        TestEnv.waitFor(() -> "Scan to check in".contentEquals(title.getText()));

        View scan = checkin.findViewById(R.id.checkin_button);
        assertEquals(View.VISIBLE, scan.getVisibility());
        scan.performClick();
        TestEnv.started(checkin, RSQRCodeActivity.class);
        // The check-in screen is paused while the scanner is "open", and the code is set on the
        // application object so it is in place when the screen resumes.
        controller.pause();
        RSApplication.getInstance().setQRCode(QR_ONLY_STORE_CODE);
        controller.resume();

        // The title changes only when the check-in with store 102's code has gone through.
        TestEnv.waitFor(() -> "Checked in at Slice Pizza".contentEquals(title.getText()));
    }

    @Test
    public void turnOnLocationAsksForItAndOnceAllowedACheckInCarriesIt() {
        // A null intent builds the onboarding screen with a default launch intent.
        ActivityController<TopStoresActivity> onboarding = screens.open(TopStoresActivity.class, null);
        onboarding.get().findViewById(R.id.turnOnLocation).performClick();
        // The first permission the button asks for must be fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(onboarding.get()).getLastRequestedPermission().requestedPermissions[0]);
        Location atSlicePizza = new Location(LocationManager.GPS_PROVIDER);
        atSlicePizza.setLatitude(39.799);
        atSlicePizza.setLongitude(-89.65);
        // The GPS fix is given to the shadow LocationManager before the permission is granted, so
        // it is there when the app next reads the location.
        shadowOf((LocationManager) RSApplication.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(atSlicePizza);

        shadowOf(RSApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Pausing and then resuming mirrors the system dialog closing after "Allow".
        onboarding.pause().resume(); // "Allow" closes the permission dialog

        // Without any scan, the QR-only store now checks in straight away, which shows that the
        // check-in sent the granted location.
        TextView title = checkInAtTheStore(QR_ONLY_STORE_ID).get().findViewById(R.id.checkin_title);
        TestEnv.waitFor(() -> "Checked in at Slice Pizza".contentEquals(title.getText()));
    }

    @Test
    public void newMessageToTheStoreIsSent() {
        RSStoreExpandedActivity page = storePage(LOCAL_STORE_ID);
        ViewGroup photos = page.findViewById(R.id.photoScroll);
        // The photo count is taken before the message, so a reload that added the photos a second
        // time would show as a larger count.
        int photoCount = photos.getChildCount();
        page.createMessage(null);
        // The message screen is opened with the exact intent that the store page started.
        RSMessageAddActivity message = screens.open(RSMessageAddActivity.class, TestEnv.started(page, RSMessageAddActivity.class)).get();
        ((EditText) message.findViewById(R.id.referral_code)).setText("Do you open on Sundays?");

        message.askForHelp(message.findViewById(R.id.sendButton));

        // The screen finishes only after the send has succeeded, so waiting for that also waits
        // for the server.
        TestEnv.waitFor(message::isFinishing);
        assertEquals("Message sent - thanks!", ShadowToast.getTextOfLatestToast());
        RecyclerView chats = page.findViewById(R.id.message_list);
        // The store page's chat list fills in only after the page reloads following the send.
        TestEnv.waitFor(() -> chats.getAdapter().getItemCount() > 0);
        // The page reloaded for the new chat shows each photo once.
        assertEquals(photoCount, photos.getChildCount());
    }

    @Test
    public void closedStorePageNoLongerAnswersARewardBroadcast() {
        Intent intent = new Intent(RSApplication.getInstance(), RSStoreExpandedActivity.class).putExtra("store", store(LOCAL_STORE_ID));
        // This runs the whole lifecycle to destroyed outside the rule, because the screen has to
        // be gone before the broadcast is sent.
        Robolectric.buildActivity(RSStoreExpandedActivity.class, intent).setup().pause().stop().destroy();

        // As a check-in that earns a reward at another store announces it.
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(new Intent("new_reward"));

        // The main looper is idled so the broadcast, and anything it posts, is delivered before
        // toasts are counted.
        ShadowLooper.idleMainLooper();
        // No toast means the destroyed page's receiver no longer answered the broadcast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void newMessageOfFourCharactersIsRefused() {
        Intent intent = new Intent(RSApplication.getInstance(), RSMessageAddActivity.class).putExtra("store", store(LOCAL_STORE_ID));
        RSMessageAddActivity message = screens.open(RSMessageAddActivity.class, intent).get();
        EditText text = message.findViewById(R.id.referral_code);
        // "Hey!" is four characters long, which the screen must refuse as too short.
        text.setText("Hey!");

        message.askForHelp(null);

        assertEquals("Please include a message", text.getError());
        // The screen stays open so that the user can correct the text.
        assertFalse(message.isFinishing());
    }

    @Test
    public void moodReportIsSent() {
        Intent intent = new Intent(RSApplication.getInstance(), RSMoodAddActivity.class).putExtra("store", store(LOCAL_STORE_ID));
        RSMoodAddActivity mood = screens.open(RSMoodAddActivity.class, intent).get();
        // A mood is picked before sending, as a user would pick one.
        mood.setMoodGreat(null);

        mood.askForHelp(mood.findViewById(R.id.sendButton));

        // As with a message, finishing marks that the server accepted the report.
        TestEnv.waitFor(mood::isFinishing);
        assertEquals("Message sent - thanks!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeIsSharedWithItsName() {
        RSStoreExpandedActivity page = storePage(LOCAL_STORE_ID);

        page.onShareMerchant(null);

        Intent share = TestEnv.startedWithAction(page, Intent.ACTION_SEND);
        // The shared text must start with the store's name and a newline.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(LOCAL_STORE_NAME + "\n"));
    }

    @Test
    public void storeShortcutIsPinnedToTheHomeScreen() {
        RSStoreExpandedActivity page = storePage(LOCAL_STORE_ID);
        ShortcutManager shortcuts = page.getSystemService(ShortcutManager.class);
        // The shadow is told that pinning is supported before addShortcut runs, so the pin request
        // is not refused.
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(true);
        RSNetworkImageView logo = page.findViewById(R.id.icon_image);
        // Volley's ImageLoader hands out bitmaps in batches 100 ms later, so the clock is moved on.
        TestEnv.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return logo.getBitmapImage() != null;
        });

        page.addShortcut(null);

        // Only one shortcut has been pinned in this test, so the first one is the store's.
        ShortcutInfo shortcut = shortcuts.getPinnedShortcuts().get(0);
        // The shortcut's id is the store id, which lets the app tell which store to open.
        assertEquals(LOCAL_STORE_ID, shortcut.getId());
        // Opened as the launcher opens it: the main screen shows the rewards tab and the store once.
        // The network is held until the screen shows, as a real one answers after the first frame.
        RequestQueue network = GarteFenAPI.getInstance().getRequestQueue();
        // While the queue is stopped, requests the main screen makes are held in it and are not
        // sent until start().
        network.stop();
        RSMainActivity main = screens.open(RSMainActivity.class, shortcut.getIntent()).get();
        network.start();
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        // The pager has no adapter until the main screen sets one, so the test waits for it before
        // reading tab indexes.
        TestEnv.waitFor(() -> pager.getAdapter() != null);
        // The rewards index comes from the adapter itself, so the check does not depend on the
        // order of the tabs.
        assertEquals(((RSMainFragmentAdapter) pager.getAdapter()).getRewardsIndex(), pager.getCurrentItem());
        assertEquals(LOCAL_STORE_ID, ((RSStore) TestEnv.started(main, RSStoreExpandedActivity.class).getParcelableExtra("store")).storeId);
        // A second start of the store page after the one found above would show that the shortcut
        // opened it twice.
        TestEnv.noOtherStart(main, RSStoreExpandedActivity.class);
    }

    @Test
    public void storeShortcutAddedBeforeTheLogoHasLoadedIsPinned() {
        Intent intent = new Intent(RSApplication.getInstance(), RSStoreExpandedActivity.class).putExtra("store", store(LOCAL_STORE_ID));
        // This is opened without storePage's wait, so the logo has not loaded yet when addShortcut
        // runs.
        RSStoreExpandedActivity page = screens.open(RSStoreExpandedActivity.class, intent).get();
        ShortcutManager shortcuts = page.getSystemService(ShortcutManager.class);
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(true);

        page.addShortcut(null);

        // The pin still has to happen with no bitmap available, and it carries the store id.
        assertEquals(LOCAL_STORE_ID, shortcuts.getPinnedShortcuts().get(0).getId());
    }

    // ---- non-local store and quick scan ----

    @Test
    public void nonLocalStoreListsItsCoupons() {
        // Store 201 is the national store, and it is shown by RSStoreActivity rather than the
        // expanded page.
        Intent intent = new Intent(RSApplication.getInstance(), RSStoreActivity.class).putExtra("store", store(NATIONAL_STORE_ID));
        RSStoreActivity screen = screens.open(RSStoreActivity.class, intent).get();
        RecyclerView coupons = screen.findViewById(R.id.hotDealsListView);

        // The test waits until the coupons for store 201 have arrived and filled the list.
        TestEnv.waitFor(() -> coupons.getAdapter().getItemCount() > 0);
        // With coupons present, the empty-list message must be hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.noCouponsText).getVisibility());
    }

    @Test
    public void quickScanOfAStoreCodeOpensTheStorePage() throws Exception {
        // A null intent builds the scanner screen with a default launch intent.
        RSQuickCheckinActivity scan = screens.open(RSQuickCheckinActivity.class, null).get();

        scanned(scan, STORE_QR_CODE);

        // The known code has to lead to the expanded page for store 101.
        RSStore store = TestEnv.started(scan, RSStoreExpandedActivity.class).getParcelableExtra("store");
        assertEquals(LOCAL_STORE_ID, store.storeId);
        // The scan screen closes itself once it has handed over to the store page.
        assertTrue(scan.isFinishing());
    }

    @Test
    public void quickScanOfAnUnknownCodeShowsTheServerMessageAndScansAgain() throws Exception {
        RSQuickCheckinActivity scan = screens.open(RSQuickCheckinActivity.class, null).get();

        scanned(scan, "no-such-code");

        // The test waits for a toast to appear, because the error comes back from the server
        // asynchronously.
        TestEnv.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast must show the server's error text.
        assertEquals("We don't recognise this code.", ShadowToast.getTextOfLatestToast());
        // Unlike a known code, an unknown one leaves the scan screen open.
        assertFalse(scan.isFinishing());
        assertEquals(View.GONE, scan.findViewById(R.id.codeLoading).getVisibility());
        // The loading view is hidden again and the scanner is visible, so the user can scan again.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.zxing_barcode_scanner).getVisibility());
    }

    @Test
    public void scannedLinkPageLeavesAMailLinkThatNoAppOpens() {
        Intent intent = new Intent(RSApplication.getInstance(), RSNotificationLinkActivity.class)
                .putExtra(RSNotificationLinkActivity.INTENT_WEB_URL, "https://campus-coffee.example");
        RSNotificationLinkActivity link = screens.open(RSNotificationLinkActivity.class, intent).get();
        WebView web = link.findViewById(R.id.webView);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for any intent
        // that no installed activity resolves.
        shadowOf(RSApplication.getInstance()).checkActivities(true); // no mail app is installed

        // Returning true means the WebView does not try to load the mailto link itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:hello@campus-coffee.example"));
        // The page has to survive the failed mail start without closing.
        assertFalse(link.isFinishing());
    }

    /** The seed coupon's detail screen, opened as a coupon highlight opens it after getCouponDetail. */
    private RSCouponDetailActivity couponDetail() {
        // The one-element array lets the callback, an anonymous class, hand its result back out.
        RSCoupon[] coupon = new RSCoupon[1];
        GarteFenAPI.getInstance().getCouponDetail(COUPON_ID, new RSResponseCoupon(new RSResponseCouponI() {
            public void onCouponsCallback(RSStackedView view) { }
            public void onCouponDetailCallback(RSCoupon c) { coupon[0] = c; }
            public void onCouponForStoreCallback(RSStackedView view) { }
            public void onShareURLCallback(String url) { }
            public void onAddCouponCallback(Boolean added) { }
            // Any API error fails the test at once, instead of leaving waitFor to run into its 15
            // s limit.
            public void onAPIErrorCallback(String error) { throw new AssertionError(error); }
        }));
        // The test waits here until getCouponDetail's reply has been delivered on the main looper.
        TestEnv.waitFor(() -> coupon[0] != null);
        Intent intent = new Intent(RSApplication.getInstance(), RSCouponDetailActivity.class).putExtra("coupon", coupon[0]);
        return screens.open(RSCouponDetailActivity.class, intent).get();
    }

    /** A store as the server describes it, fetched as the message thread fetches its store. */
    private static RSStore store(String id) {
        // As in couponDetail, the one-element array carries the callback's result out.
        RSStore[] store = new RSStore[1];
        GarteFenAPI.getInstance().generateStore(id, new RSResponseStore(new RSResponseStoreI() {
            public void onStoreCallback(ArrayList<RSStore> stores) { }
            public void onStoreDetailCallback(RSStore s) { store[0] = s; }
            public void onStoreExpandedDetailCallback(RSStoreExpanded s) { }
            public void completeCheckin(RSCheckin checkin) { }
            public void optInSuccess() { }
            public void optOutSuccess() { }
            public void onAPIErrorCallback(String error) { throw new AssertionError(error); }
        }));
        // The test waits until onStoreDetailCallback has delivered the store.
        TestEnv.waitFor(() -> store[0] != null);
        return store[0];
    }

    /** The store page's check-in button, and the check-in screen it opens. */
    private ActivityController<RSCheckinActivity> checkInAtTheStore(String id) {
        RSStoreExpandedActivity page = storePage(id);
        // The check-in container must be visible before its button is used.
        assertEquals(View.VISIBLE, page.findViewById(R.id.checkin_button_container).getVisibility());
        page.checkinLocation(page.findViewById(R.id.checkin_reward_button));
        // The check-in screen is opened with the intent that the page started and is kept by the
        // rule for closing.
        return screens.open(RSCheckinActivity.class, TestEnv.started(page, RSCheckinActivity.class));
    }

    private RSStoreExpandedActivity storePage(String id) {
        Intent intent = new Intent(RSApplication.getInstance(), RSStoreExpandedActivity.class).putExtra("store", store(id));
        RSStoreExpandedActivity page = screens.open(RSStoreExpandedActivity.class, intent).get();
        // The reward container becomes visible only once the page has what it loaded, so callers
        // find a fully set-up page.
        TestEnv.waitFor(() -> page.findViewById(R.id.store_reward_container).getVisibility() == View.VISIBLE);
        return page;
    }

    /** The ids of the user's favourite coupons and stores, as the server now has them. */
    private static List<String> favoriteIds() {
        List<String> ids = new ArrayList<>();
        // A separate flag is needed because an empty list is also a valid answer.
        boolean[] done = new boolean[1];
        GarteFenAPI.getInstance().getFavorites(new RSResponseFavorite(new RSResponseFavoriteI() {
            public void onFavoriteCallback(RSStackedView view) {
                // Coupon and store ids share one list, so callers can check either kind with
                // contains.
                for (RSCoupon c : view.coupons) ids.add(c.couponId);
                for (RSStore s : view.stores) ids.add(s.storeId);
                done[0] = true;
            }
            public void onFavoriteStoreAddCallback(Boolean ok) { }
            public void onFavoriteStoreDeleteCallback(Boolean ok) { }
            public void onFavoriteCouponAddCallback(Boolean ok) { }
            public void onFavoriteCouponDeleteCallback(Boolean ok) { }
            public void onAPIErrorCallback(String error) { throw new AssertionError(error); }
        }));
        TestEnv.waitFor(() -> done[0]);
        return ids;
    }

    /** Hands a decoded code to the screen's scanner callback, as the camera decoder does. */
    private static void scanned(RSQuickCheckinActivity scan, String code) throws Exception {
        // This provider gives MediaInfo for any source, so a sound played when a code is scanned
        // can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(beep -> new ShadowMediaPlayer.MediaInfo());
        // The scanner callback is read from the private field named "callback", so renaming that
        // field breaks these tests.
        Field field = RSQuickCheckinActivity.class.getDeclaredField("callback");
        field.setAccessible(true);
        ((BarcodeCallback) field.get(scan)).barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
    }
}
