/*
 * Drives browsing from the main screens of a freshly signed-up user against the REST server
 * started by TestEnv.server(). It covers search and voice search, the Coupons, Local, Categories,
 * Events and More tabs, event detail with calendar and check-in, and favourites, as well as the
 * speech, permission and lifecycle handling of UCMainActivity and RSMainActivity. Most tests open
 * UCMainActivity through tab(), which also stores the screen in main and the chosen tab's position
 * in tabIndex for later clicks on the bottom bar. Lists fill asynchronously, so tests wait on
 * adapter counts, pick rows by view type with TestEnv.row or TestEnv.rows, and check started
 * screens with TestEnv.started. Robolectric shadows set the music volume, the network state, the
 * speech recognizers and permissions, and record loaded URLs and toasts.
 */
package com.gartefen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.gartefen.R;
import com.gartefen.adapters.RSAdapter;
import com.gartefen.adapters.RSCouponViewAdapter;
import com.gartefen.adapters.RSHighlightFavoriteDataAdapter;
import com.gartefen.adapters.RSHighlightItemDataAdapter;
import com.gartefen.adapters.RSMainFragmentAdapter;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.model.RSEvent;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.response.RSResponseFavorite;
import com.gartefen.api.response.RSResponseFavoriteI;
import com.gartefen.api.response.RSResponseVoid;
import com.gartefen.api.response.RSResponseVoidI;
import com.gartefen.fragments.RSCouponsNationalFragment;
import com.gartefen.testsupport.TestEnv;
import com.gartefen.view.RSApplication;
import com.gartefen.view.RSCategoryActivity;
import com.gartefen.view.RSCouponDetailActivity;
import com.gartefen.view.RSEventActivity;
import com.gartefen.view.RSFavoritesActivity;
import com.gartefen.view.RSMainActivity;
import com.gartefen.view.RSMessagesActivity;
import com.gartefen.view.RSQRCodeActivity;
import com.gartefen.view.RSStoreExpandedActivity;
import com.gartefen.view.RSSuggestActivity;
import com.gartefen.view.RSWebViewActivity;
import com.raldazo.raldazo.view.UCMainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Search, the Coupons, Local, Categories and Events tabs, event detail and favourites, from the
 * main screen of a signed-up user against the stub REST server.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    /** Seed data (stubs/server/seed.json): "coffee" is a keyword of store 101; 3001 is its latte coupon. */
    private static final String SEARCH_TERM = "coffee";
    /**
     * The coupon hearted through the API in the favourites test.
     */
    private static final String COUPON_ID = "3001";
    /**
     * The code delivered through the QR-scan path to check in to the first event.
     */
    private static final String EVENT_CHECKIN_CODE = "GF-EVENT-401";

    /**
     * Set each time tab() runs. Tests that click the bottom bar afterwards rely on tab() having
     * been called first.
     */
    private UCMainActivity main;
    private int tabIndex;

    @BeforeClass
    public static void startServer() {
        TestEnv.server();
    }

    /** Each test's screens are closed at its end, as leaving the app would, so none lingers. */
    @Rule
    public final TestEnv.OpenedScreens screens = new TestEnv.OpenedScreens();

    @Before
    public void signUp() {
        // Each test gets its own signed-up user, so favourites and chats made in one test never
        // show up in another.
        TestEnv.signUp("browse");
    }

    @Test
    public void searchListsMatchesAndUnderTwoCharactersOrAClearedFieldClearsThem() {
        View search = tab("Search");
        RecyclerView results = search.findViewById(R.id.searchListView);
        EditText input = search.findViewById(R.id.search_text_input);

        // The full term must list matches and hide the welcome text. Cutting it to one character
        // must empty the list and show the welcome text again.
        input.setText(SEARCH_TERM);
        TestEnv.waitFor(() -> results.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, search.findViewById(R.id.welcomeText).getVisibility());

        input.setText(SEARCH_TERM.substring(0, 1));
        TestEnv.waitFor(() -> results.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.welcomeText).getVisibility());

        // A field cleared after a search stays empty when its tab is shown again.
        input.setText(SEARCH_TERM);
        TestEnv.waitFor(() -> results.getAdapter().getItemCount() > 0);
        input.setText("");
        TestEnv.waitFor(() -> results.getAdapter().getItemCount() == 0);

        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(tabIndex).performClick();

        // Showing the Search tab again with its field cleared must show the welcome text and keep
        // load_search hidden, as for a field never typed in.
        assertEquals(View.VISIBLE, search.findViewById(R.id.welcomeText).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.load_search).getVisibility());
    }

    @Test
    public void voiceSearchEndingInAnErrorGivesTheMusicBackAndTheNextOneListensAgain() {
        // Music is set to 7 so the test can see it drop to 0 while the recognizer listens and
        // return to 7 after the error.
        AudioManager audio = musicAt(7);
        tab("Search");
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RSApplication.getInstance());

        // sendBroadcastSync delivers search_start on this thread before returning, so the muting
        // can be checked on the very next line.
        broadcasts.sendBroadcastSync(new Intent("search_start"));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // ERROR_NO_MATCH ends the first recognition the way a search with no match would.
        shadowOf(first).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        broadcasts.sendBroadcastSync(new Intent("search_start"));
        SpeechRecognizer second = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // The second search must use a new recognizer and start it listening, which a non-null
        // last recognizer intent shows.
        assertNotSame(first, second);
        assertNotNull(shadowOf(second).getLastRecognizerIntent());
    }

    @Test
    public void couponsTabListsDealsThatOpenDetailOrSuggestion() {
        // The national deals list sits on a page inside the Coupons tab, so listOf also searches
        // child fragment managers to reach it.
        tab("Coupons");
        RecyclerView deals = listOf(RSCouponsNationalFragment.class, R.id.hotDealsListView);
        // More than one row is awaited because both a coupon row and a link row are tapped below.
        TestEnv.waitFor(() -> deals.getAdapter().getItemCount() > 1);

        TestEnv.row(deals, RSAdapter.VIEW_TYPE_COUPON).findViewById(R.id.couponView).performClick();
        // A coupon row opens its detail screen with the coupon in the "coupon" extra.
        assertNotNull(TestEnv.started(main, RSCouponDetailActivity.class).getParcelableExtra("coupon"));

        // The link row inside the list opens the suggestion screen.
        TestEnv.row(deals, RSAdapter.VIEW_TYPE_LINK_IN_LIST).findViewById(R.id.link_container).performClick();
        TestEnv.started(main, RSSuggestActivity.class);
    }

    @Test
    public void couponsListShowsTheSeededAdsThatOpenInTheAppOrTheBrowser() {
        tab("Coupons");
        RecyclerView deals = listOf(RSCouponsNationalFragment.class, R.id.hotDealsListView);
        TestEnv.waitFor(() -> deals.getAdapter().getItemCount() > 1);
        List<View> ads = TestEnv.rows(deals, RSAdapter.VIEW_TYPE_ADVERTISEMENT);
        // The seed data holds two ads. The second opens in the app's web view; the first is handed
        // to another app with ACTION_VIEW.
        assertEquals(2, ads.size());

        ads.get(1).findViewById(R.id.advertisingView).performClick(); // its link is on the ads host
        Intent page = TestEnv.started(main, RSWebViewActivity.class);
        // The started intent is replayed into a real RSWebViewActivity, so the test can see what
        // its web view loads.
        RSWebViewActivity adPage = screens.open(RSWebViewActivity.class, page).get();
        WebView web = adPage.findViewById(R.id.webViewGeneric);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://ads.example/campus-week"));
        // A phone link on the page goes to the dialer rather than into the page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tap("tel:2175550101")));
        // Returning true from shouldOverrideUrlLoading keeps the web view off the tel: link. The
        // ACTION_VIEW intent that starts instead must carry that exact URI.
        assertEquals("tel:2175550101", TestEnv.startedWithAction(adPage, Intent.ACTION_VIEW).getDataString());

        ads.get(0).findViewById(R.id.advertisingView).performClick();
        // The first ad's address must reach ACTION_VIEW unchanged, query string included.
        assertEquals("https://bank.example/Students?ref=GarteFen", TestEnv.startedWithAction(main, Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void eventCardTappedOfflineDropsItsLoadingOverlayAndSaysWhy() {
        // The Events tab's list uses the favoritesListView id.
        RecyclerView events = tab("Events").findViewById(R.id.favoritesListView);
        TestEnv.waitFor(() -> events.getAdapter().getItemCount() > 0);
        RecyclerView cards = TestEnv.row(events, RSAdapter.VIEW_TYPE_HIGHLIGHT_CONTAINER).findViewById(R.id.highlight_items);
        RSHighlightItemDataAdapter adapter = (RSHighlightItemDataAdapter) cards.getAdapter();
        // One card is created and bound by hand on the highlight adapter, so its views are at hand
        // without laying out or scrolling the strip.
        RSHighlightItemDataAdapter.ItemRowHolder card = adapter.onCreateViewHolder(cards, 0);
        adapter.onBindViewHolder(card, 0);
        ConnectivityManager connectivity = (ConnectivityManager) RSApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app find the device offline when the card is tapped.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        card.itemView.findViewById(R.id.highlightImage).performClick();

        // The tap must hide the card's loading overlay again and explain the failure in the
        // offline toast.
        assertEquals(View.GONE, card.highlightLoadingView.getVisibility());
        assertEquals("No internet Access, Please check your internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void topFavoritesTilesEachKeepTheirOwnStoreImage() {
        // Stores 101 and 102 are made favourites one after the other, each awaited, so the
        // favourites strip has two tiles.
        boolean[] added = new boolean[2];
        for (int i = 0; i < 2; i++) {
            int n = i;
            GarteFenAPI.getInstance().storeFavoriteAdd(String.valueOf(101 + i), new RSResponseFavorite(new RSResponseFavoriteI() {
                public void onFavoriteCallback(RSStackedView view) { }
                public void onFavoriteStoreAddCallback(Boolean ok) { added[n] = true; }
                public void onFavoriteStoreDeleteCallback(Boolean ok) { }
                public void onFavoriteCouponAddCallback(Boolean ok) { }
                public void onFavoriteCouponDeleteCallback(Boolean ok) { }
                public void onAPIErrorCallback(String error) { throw new AssertionError(error); }
            }));
            TestEnv.waitFor(() -> added[n]);
        }
        RecyclerView events = tab("Events").findViewById(R.id.favoritesListView);
        TestEnv.waitFor(() -> events.getAdapter().getItemCount() > 0);
        RecyclerView strip = TestEnv.row(events, RSAdapter.VIEW_TYPE_HIGHLIGHT_CONTAINER_FAVORITES).findViewById(R.id.highlight_items);
        RSHighlightFavoriteDataAdapter adapter = (RSHighlightFavoriteDataAdapter) strip.getAdapter();
        // Two holders are bound in reverse order, second tile then first. The test checks that the
        // first tile's image load leaves the second tile's loaded bitmap as the very same object.
        RSHighlightFavoriteDataAdapter.ItemRowHolder first = adapter.onCreateViewHolder(strip, 0);
        RSHighlightFavoriteDataAdapter.ItemRowHolder second = adapter.onCreateViewHolder(strip, 0);
        RSNetworkImageView firstImage = first.itemView.findViewById(R.id.favorite_image);
        RSNetworkImageView secondImage = second.itemView.findViewById(R.id.favorite_image);

        adapter.onBindViewHolder(second, 1);
        TestEnv.waitFor(() -> secondImage.getBitmapImage() != null);
        Bitmap secondStore = secondImage.getBitmapImage();
        adapter.onBindViewHolder(first, 0);
        TestEnv.waitFor(() -> firstImage.getBitmapImage() != null);

        // assertSame checks identity, so even an equal image loaded again into the second tile
        // would fail the test.
        assertSame(secondStore, secondImage.getBitmapImage());
    }

    @Test
    public void couponsLocalPageIsShownAgainAfterOtherTabsAndReloadsWhenStale() {
        tab("Coupons");
        // Page 1 of the Coupons tab's own tab bar is selected before leaving, so the test can
        // check that the rebuilt tab returns to it.
        RSMainFragmentAdapter tabs = (RSMainFragmentAdapter) ((ViewPager) main.findViewById(R.id.main_viewpager)).getAdapter();
        ((TabLayout) tabs.getItem(tabIndex).getView().findViewById(R.id.main_tabbar)).getTabAt(1).select();
        ViewGroup bar = main.findViewById(R.id.bottom_navigation);
        // Walks the bottom bar one tab at a time, from the tab after Coupons up to More, then
        // comes back to Coupons.
        for (int i = tabIndex + 1; i <= tabs.getMoreIndex(); i++) {
            bar.getChildAt(i).performClick(); // at More, Coupons is too far off for its view to stay
        }
        bar.getChildAt(tabIndex).performClick();

        // The rebuilt pager must reopen on page 1, the page chosen before leaving, with both pages
        // present.
        ViewPager pages = tabs.getItem(tabIndex).getView().findViewById(R.id.coupon_viewpager);
        TestEnv.waitFor(() -> pages.getChildCount() == 2); // both pages shown in the new view
        assertEquals(1, pages.getCurrentItem());
        RecyclerView deals = ((RSCouponViewAdapter) pages.getAdapter()).getItem(1).getView().findViewById(R.id.hotDealsListView);
        TestEnv.waitFor(() -> deals.getAdapter().getItemCount() > 0);

        // Three hours on (its sync time gone), showing the tab again reloads the page shown.
        SharedPreferences syncs = RSApplication.getInstance().getSharedPreferences("rs_view_sync", Context.MODE_PRIVATE);
        // Removing the coupons_local entry is how the test makes the page stale. The reload on the
        // next tab click is proved by the entry being written again.
        syncs.edit().remove("coupons_local").apply();
        bar.getChildAt(tabIndex).performClick();
        assertTrue(syncs.contains("coupons_local"));
    }

    @Test
    public void localTabListsLocalMerchantsThatOpenTheirStorePage() {
        // Local tab rows use the store-reward view type, and tapping one opens the expanded store
        // page.
        RecyclerView merchants = tab("Local").findViewById(R.id.hotDealsListView);
        TestEnv.waitFor(() -> merchants.getAdapter().getItemCount() > 0);

        TestEnv.row(merchants, RSAdapter.VIEW_TYPE_STORE_REWARD).findViewById(R.id.storeView).performClick();

        TestEnv.started(main, RSStoreExpandedActivity.class);
    }

    @Test
    public void categoriesLeadToStoresAndAStore() {
        RecyclerView categories = tab("Categories").findViewById(R.id.categoryListView);
        TestEnv.waitFor(() -> categories.getAdapter().getItemCount() > 0);
        // A category row opens RSCategoryActivity. Its intent is then replayed into a real
        // instance to reach that category's store list.
        TestEnv.row(categories, RSAdapter.VIEW_TYPE_CATEGORY).findViewById(R.id.categoryView).performClick();
        Intent category = TestEnv.started(main, RSCategoryActivity.class);

        RSCategoryActivity stores = screens.open(RSCategoryActivity.class, category).get();
        RecyclerView list = stores.findViewById(R.id.categoryStoresListView);
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() > 0);
        TestEnv.row(list, RSAdapter.VIEW_TYPE_STORE_REWARD).findViewById(R.id.storeView).performClick();

        TestEnv.started(stores, RSStoreExpandedActivity.class);
    }

    @Test
    public void eventFromTheEventsTabGoesToTheCalendar() {
        Intent detail = firstEvent();
        RSEvent event = detail.getParcelableExtra("event");

        RSEventActivity screen = screens.open(RSEventActivity.class, detail).get();
        // The map fragment must be laid out and shown on the event screen.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.mapview).getView().isShown());
        // addToCalendar must start an ACTION_INSERT carrying the event's title and a begin time.
        screen.addToCalendar(null);

        Intent calendar = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(event.eventTitle, calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertTrue(calendar.hasExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME));
    }

    @Test
    public void eventCheckInByScannedCodeThenOnlyOnce() {
        Intent detail = firstEvent();
        // The first event must support check-in, or the scan below would not test the check-in
        // path.
        assertTrue(((RSEvent) detail.getParcelableExtra("event")).eventSupportsCheckin);
        ActivityController<RSEventActivity> controller = screens.open(RSEventActivity.class, detail);
        RSEventActivity screen = controller.get();

        // The first tap opens the QR scanner. The scanned code is set on the application while the
        // event screen is paused and read when it resumes, as returning from the scanner would do.
        screen.eventCheckin(null);
        TestEnv.started(screen, RSQRCodeActivity.class);
        controller.pause();
        RSApplication.getInstance().setQRCode(EVENT_CHECKIN_CODE);
        controller.resume();
        TestEnv.waitFor(() -> ShadowToast.getLatestToast() != null);

        // A second tap after a successful check-in must report that the user is already checked in
        // instead of checking in again.
        screen.eventCheckin(null);
        assertEquals("Already Checked In - Thanks!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedEventScreenLeavesNoNetworkThreadsRunning() {
        Intent detail = firstEvent();
        // Network threads are counted once the first event has opened, then counted again after
        // another event screen has run from creation to destruction.
        long threads = TestEnv.networkThreads();

        // Built outside the rule so that its whole lifecycle, destroy included, happens inside the
        // test.
        Robolectric.buildActivity(RSEventActivity.class, detail).setup().pause().stop().destroy();

        assertEquals(threads, TestEnv.networkThreads());
    }

    @Test
    public void favouritesListHeartedCouponAndUnheartingRemovesIt() {
        boolean[] added = new boolean[1];
        // Coupon 3001 is hearted through the API, so the favourites screen starts with a coupon
        // row in it.
        GarteFenAPI.getInstance().couponFavoriteAdd(COUPON_ID, new RSResponseFavorite(new RSResponseFavoriteI() {
            public void onFavoriteCallback(RSStackedView view) { }
            public void onFavoriteStoreAddCallback(Boolean ok) { }
            public void onFavoriteStoreDeleteCallback(Boolean ok) { }
            public void onFavoriteCouponAddCallback(Boolean ok) { added[0] = true; }
            public void onFavoriteCouponDeleteCallback(Boolean ok) { }
            public void onAPIErrorCallback(String error) { throw new AssertionError(error); }
        }));
        TestEnv.waitFor(() -> added[0]);
        RSFavoritesActivity favorites = screens.open(RSFavoritesActivity.class, null).get();
        RecyclerView list = favorites.findViewById(R.id.hotDealsListView);
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() > 0);
        int rows = list.getAdapter().getItemCount();

        // Tapping the heart on that row must drop it from the list at once, leaving one row fewer.
        TestEnv.row(list, RSAdapter.VIEW_TYPE_COUPON).findViewById(R.id.favoriteButton).performClick();

        assertEquals(rows - 1, list.getAdapter().getItemCount());
    }

    @Test
    public void moreMenuOffersMessagesOnlyOnceAChatExists() {
        View more = tab("More");
        LinearLayout menu = more.findViewById(R.id.wrapper_menu);
        TestEnv.waitFor(() -> menu.getChildCount() > 0);
        // The More menu's size before any chat is kept. Starting a chat with store 101 must add
        // one entry, at the top, which opens the messages screen.
        int withoutMessages = menu.getChildCount();
        boolean[] sent = new boolean[1];
        GarteFenAPI.getInstance().messageStartStore("101", "Is there parking?", new RSResponseVoid(new RSResponseVoidI() {
            public void complete(Boolean ok) { sent[0] = true; }
            public void onAPIErrorCallback(String error) { throw new AssertionError(error); }
        }));
        TestEnv.waitFor(() -> sent[0]);

        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(tabIndex).performClick();

        // Clicking the More tab again rebuilds its menu, which must now hold the messages entry.
        TestEnv.waitFor(() -> menu.getChildCount() == withoutMessages + 1);
        menu.getChildAt(0).performClick();
        TestEnv.started(main, RSMessagesActivity.class);
    }

    // ---- speech search on the main screen that the onboarding opens ----

    @Test
    public void speechSearchEndingInAnErrorGivesBackTheMusicAndTheNextSearchListens() {
        AudioManager audio = musicAt(7);
        // RSMainActivity listens only when the microphone is allowed and a recognition service
        // exists, so both are arranged before it opens.
        shadowOf(RSApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        speechAvailable();
        RSMainActivity rsMain = rsMain().get();
        // Child 0 of RSMainActivity's bottom bar starts voice search directly, muting music at
        // once.
        View searchTab = ((ViewGroup) rsMain.findViewById(R.id.bottom_navigation)).getChildAt(0);
        searchTab.performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();

        shadowOf(first).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);

        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        searchTab.performClick();
        // The next tap must create a fresh recognizer rather than reuse the one that failed.
        assertNotSame(first, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertNotNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
    }

    @Test
    public void leavingEitherMainScreenBeforeItHasLoadedKeepsTheMusic() {
        AudioManager audio = musicAt(7);
        RequestQueue network = GarteFenAPI.getInstance().getRequestQueue();
        for (Class<? extends Activity> screen : List.of(UCMainActivity.class, RSMainActivity.class)) {
            // Stopping the shared queue holds back the application style, so the screen is paused
            // before it has loaded. Music must stay at 7, and the queue is restarted for the next
            // screen.
            network.stop(); // the application style has not arrived yet
            ActivityController<? extends Activity> controller = screens.open(screen, null);

            controller.pause();
            network.start();

            assertEquals(screen.getSimpleName(), 7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            // Resuming the screen lets the rule close it the usual way.
            controller.resume();
        }
    }

    @Test
    public void microphoneRefusedAfterTheMainScreenTurnedLeavesItOpen() {
        speechAvailable();
        ActivityController<RSMainActivity> controller = rsMain();
        ((ViewGroup) controller.get().findViewById(R.id.bottom_navigation)).getChildAt(0).performClick();
        // Without the permission, the tab must ask for RECORD_AUDIO instead of listening.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        controller.recreate(); // the device turns while the permission dialog shows
        // recreate replaces the activity, so the denial is delivered to the new instance, which
        // must stay open.
        RSMainActivity turned = controller.get();
        ViewPager pager = turned.findViewById(R.id.main_viewpager);
        TestEnv.waitFor(() -> pager.getAdapter() != null);

        // The denial is delivered with the screen's own request code, as the system would deliver
        // it.
        turned.onRequestPermissionsResult(RSMainActivity.MY_PERMISSIONS_REQUEST_RECORD_AUDIO,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});

        assertFalse(turned.isFinishing());
    }

    /** Opens the main screen that the onboarding opens and waits for its tabs. */
    private ActivityController<RSMainActivity> rsMain() {
        // Opened through the rule, so it is closed after the test.
        ActivityController<RSMainActivity> controller = screens.open(RSMainActivity.class, null);
        ViewPager pager = controller.get().findViewById(R.id.main_viewpager);
        TestEnv.waitFor(() -> pager.getAdapter() != null);
        return controller;
    }

    /** The music stream, set to the given level. */
    private static AudioManager musicAt(int level) {
        // The volume is set with flags 0, so it changes without showing any volume UI.
        AudioManager audio = (AudioManager) RSApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
        return audio;
    }

    /** Installs a speech recognition service, as most devices have. */
    private static void speechAvailable() {
        // SpeechRecognizer finds recognition available when some service resolves for
        // RecognitionService.SERVICE_INTERFACE, so one is registered here.
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.example.speech";
        service.serviceInfo.name = "com.example.speech.Recognizer";
        shadowOf(RSApplication.getInstance().getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), service);
    }

    /** A tap on a link of a page, as the web view reports it. */
    private static WebResourceRequest tap(String url) {
        // Only the URL matters to the check. The other answers describe a GET that a user tapped
        // in the main frame.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void closedMainScreenLeavesNoTabListening() {
        TestEnv.forgetBroadcasts(); // screens of other classes may still listen on the old manager
        // Built outside the rule, so the screen is destroyed before the broadcasts are checked.
        ActivityController<UCMainActivity> controller = Robolectric.buildActivity(UCMainActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.main_viewpager);
        TestEnv.waitFor(() -> pager.getAdapter() != null);
        RSMainFragmentAdapter tabs = (RSMainFragmentAdapter) pager.getAdapter();
        Fragment coupons = tabs.getItem(tabs.getCouponIndex());
        // Waiting for both Coupons pages gives their views time to be created before the screen
        // closes, so their listeners are in place to be removed.
        TestEnv.waitFor(() -> coupons.getView() != null
                && ((ViewGroup) coupons.getView().findViewById(R.id.coupon_viewpager)).getChildCount() == 2);

        controller.pause().stop().destroy();

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RSApplication.getInstance());
        for (String action : new String[] {"search_speech", "update_favorite_coupon", "update_rewards", "update_events"}) {
            // LocalBroadcastManager.sendBroadcast returns false when no receiver matches, so each
            // false shows that nothing still listens for that action.
            assertFalse(action + " is still heard", broadcasts.sendBroadcast(new Intent(action)));
        }
    }

    /** Opens the main screen, waits for its tabs and selects the one with the given title. */
    private View tab(String title) {
        // Each call opens a new main screen and replaces main, so a test that calls tab twice
        // works on the second screen.
        main = screens.open(UCMainActivity.class, null).get();
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        TestEnv.waitFor(() -> pager.getAdapter() != null);
        RSMainFragmentAdapter tabs = (RSMainFragmentAdapter) pager.getAdapter();
        for (int i = 0; i < tabs.getCount(); i++) {
            // contentEquals compares the title's characters whatever CharSequence type the adapter
            // returns.
            if (title.contentEquals(tabs.getItemTitle(i))) {
                tabIndex = i;
                ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(i).performClick();
                Fragment fragment = tabs.getItem(i);
                TestEnv.waitFor(() -> fragment.getView() != null);
                return fragment.getView();
            }
        }
        // A title that no tab carries fails the test at once.
        throw new AssertionError("no tab " + title);
    }

    /** Taps the first event of the Events tab and returns the event screen it starts. */
    private Intent firstEvent() {
        RecyclerView events = tab("Events").findViewById(R.id.favoritesListView);
        TestEnv.waitFor(() -> events.getAdapter().getItemCount() > 0);
        // Tapping an event row starts RSEventActivity. The returned intent carries the "event"
        // extra and is reused to open that screen.
        TestEnv.row(events, RSAdapter.VIEW_TYPE_EVENT).findViewById(R.id.eventView).performClick();
        return TestEnv.started(main, RSEventActivity.class);
    }

    private RecyclerView listOf(Class<? extends Fragment> type, int id) {
        View[] view = new View[1];
        // Fragments are searched again on each poll because the tab's pages attach asynchronously.
        // A later match overwrites an earlier one.
        TestEnv.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) view[0] = f.getView();
                for (Fragment page : f.getChildFragmentManager().getFragments()) { // the Coupons tab's pages
                    if (type.isInstance(page) && page.getView() != null) view[0] = page.getView();
                }
            }
            return view[0] != null;
        });
        // Looks the id up inside the matching fragment's view, not in the whole activity.
        return view[0].findViewById(id);
    }
}
