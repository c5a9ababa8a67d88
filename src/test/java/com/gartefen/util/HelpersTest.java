/*
 * Drives the main screen, the store page, the favourites list and the sync-time helper through
 * Robolectric against a stub server, which is started once for the class. A user is signed up
 * before each test, and recorded broadcasts are dropped after it. Screens are built with
 * Robolectric.buildActivity, and each test goes on only once TestEnv.waitFor sees the screen's
 * asynchronous content arrive. Image checks go through loaded, which also moves the paused
 * main-looper clock forward. The private helpers build a store page for store 101, open a photo in
 * the full-screen viewer, add favourites through the API and read the header drawn over a scrolled
 * list.
 */
package com.gartefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartefen.R;
import com.gartefen.adapters.RSMainFragmentAdapter;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.response.RSResponseFavorite;
import com.gartefen.api.response.RSResponseFavoriteI;
import com.gartefen.fragments.RSScreenPageFragment;
import com.gartefen.testsupport.TestEnv;
import com.gartefen.util.navigation.AHBottomNavigation;
import com.gartefen.view.RSApplication;
import com.gartefen.view.RSFavoritesActivity;
import com.gartefen.view.RSFullScreenImageAdapter;
import com.gartefen.view.RSStoreExpandedActivity;
import com.raldazo.raldazo.view.UCMainActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The main screen's tab bar and More menu, the store page's contact bar, blurred cover and
 * full-screen photos, pinned section headers and the 3-hour resync rule, for a signed-up user
 * against the stub REST server.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Started once for the whole class, so every test here talks to the same server and its seeded
     * data.
     */
    @BeforeClass
    public static void startServer() {
        TestEnv.server();
    }

    @After
    public void forgetBroadcasts() {
        TestEnv.forgetBroadcasts();
    }

    /**
     * Runs before each test, so each one starts from a sign-up of its own rather than from another
     * test's session.
     */
    @Before
    public void signUp() {
        TestEnv.signUp("helpers");
    }

    @Test
    public void tabBarTapShowsMoreWhoseRowsOpenTheirScreens() {
        UCMainActivity main = Robolectric.buildActivity(UCMainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        // The pager's adapter is set asynchronously, so the More index can only be read once the
        // adapter exists.
        TestEnv.waitFor(() -> pager.getAdapter() != null);
        AHBottomNavigation bar = main.findViewById(R.id.bottom_navigation);
        int more = ((RSMainFragmentAdapter) pager.getAdapter()).getMoreIndex();

        // Tapping the bar item at the adapter's More index must move the pager to that same
        // position, which ties the bar's order to the adapter's.
        bar.getChildAt(more).performClick();

        assertEquals(more, pager.getCurrentItem());
        LinearLayout menu = main.findViewById(R.id.wrapper_menu);
        // The More menu fills its rows after the page shows, so the test waits for at least one
        // row before tapping.
        TestEnv.waitFor(() -> menu.getChildCount() > 0);
        // Without messages the first row is Favorites.
        menu.getChildAt(0).performClick();
        // Only the next started activity is checked, so the Favorites row needs no further screen
        // to be built.
        assertEquals(RSFavoritesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- store page ----

    @Test
    public void storePageContactBarOpensWebsiteAndCoverIsBlurredSmall() {
        // storePage returns only once the reward container is visible, so the page has finished
        // loading the store.
        RSStoreExpandedActivity page = storePage();
        AHBottomNavigation contact = page.findViewById(R.id.contact_bar);
        // Three contact items are expected, and the website is the third, at index 2.
        assertEquals(3, contact.getChildCount());

        contact.getChildAt(2).performClick();

        Intent website = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        // The intent's data must equal the store's site parsed as a Uri, not a rewritten form of
        // it.
        assertEquals(Uri.parse("https://campus-coffee.example"), website.getData());
        CollapsingToolbarLayout top = page.findViewById(R.id.collapsing_toolbar);
        // The scrim is set only after the cover image arrives through the image loader, so the
        // check goes through loaded to let that delayed delivery run.
        loaded(() -> top.getContentScrim() instanceof BitmapDrawable);
        Bitmap blurred = ((BitmapDrawable) top.getContentScrim()).getBitmap();
        View cover = page.findViewById(R.id.cover_image);
        // The blurred scrim is an eighth of the cover in each dimension, using integer division: a
        // 1080 by 600 cover gives a 135 by 75 bitmap, and a width of 1085 still gives 135.
        assertEquals(cover.getWidth() / 8, blurred.getWidth());
        assertEquals(cover.getHeight() / 8, blurred.getHeight());
    }

    @Test
    public void storePhotoOpensFullScreenAndLoads() {
        RSStoreExpandedActivity page = storePage();
        // Counted before the viewer opens, so any extra thread the viewer started for its network
        // work would show up in the comparison at the end.
        long networkThreads = TestEnv.networkThreads();

        // Opening at index 1 checks that the viewer starts on the tapped photo rather than on the
        // first one.
        RSFullScreenImageAdapter viewer = openPhoto(page, 1);
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // A one-element array lets the polling lambda hand the found view back out, since a lambda
        // can only capture effectively final locals.
        RSTouchImageView[] photo = new RSTouchImageView[1];
        TestEnv.waitFor(() -> {
            // Each viewer page is a fragment carrying its photo index in its arguments; the page
            // for index 1 counts only once its view has been created.
            for (Fragment page1 : viewer.getSupportFragmentManager().getFragments()) {
                if (page1.getArguments().getInt(RSScreenPageFragment.INDEX) == 1 && page1.getView() != null) photo[0] = page1.getView().findViewById(R.id.imgDisplay);
            }
            return photo[0] != null;
        });
        // Waiting on the bitmap through loaded lets the image loader's delayed hand-off run on the
        // paused main looper.
        loaded(() -> photo[0].getBitmapImage() != null);
        assertEquals(networkThreads, TestEnv.networkThreads()); // the pages load through the app's one queue
    }

    @Test
    public void firstStorePhotoOpensWithItsCount() {
        RSStoreExpandedActivity page = storePage();
        ViewGroup photos = page.findViewById(R.id.photoScroll);

        RSFullScreenImageAdapter viewer = openPhoto(page, 0);
        TextView count = viewer.findViewById(R.id.current_count);
        // The counter is 1-based while the index is 0-based, so opening index 0 of five photos
        // must show "1 of 5".
        assertEquals("1 of " + photos.getChildCount(), count.getText().toString());
    }

    /** Taps the store page's photo at index and opens the full-screen viewer it starts. */
    private static RSFullScreenImageAdapter openPhoto(RSStoreExpandedActivity page, int index) {
        ViewGroup photos = page.findViewById(R.id.photoScroll);
        photos.getChildAt(index).performClick();
        // Under Robolectric the tap only records the started intent, so the viewer is built from
        // that intent and gets the same extras.
        Intent intent = shadowOf(page).getNextStartedActivity();
        return Robolectric.buildActivity(RSFullScreenImageAdapter.class, intent).setup().get();
    }

    // ---- lists ----

    @Test
    public void favouritesPinTheSectionOfTheTopRow() {
        // Three-character ids are stores and the rest are coupons, so this adds three stores and
        // seven coupons; with one header per kind, the list holds 3 + 7 + 2 = 12 rows.
        favourite("101", "102", "103", "3001", "3002", "3003", "3004", "3005", "3006", "3007");
        RSFavoritesActivity favorites = Robolectric.buildActivity(RSFavoritesActivity.class).setup().get();
        RecyclerView list = favorites.findViewById(R.id.hotDealsListView);
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 12);

        // Rows: Stores, three stores, Coupons, seven coupons. The top row is below its header.
        assertEquals("Stores", pinnedTitle(list, 2));
        // Position 6 is the second coupon, two rows past the Coupons header at 4. That header has
        // scrolled away, so only the pinned copy can draw its title.
        assertEquals("Coupons", pinnedTitle(list, 6));
    }

    @Test
    public void resyncIsDueFromThreeWholeHoursOn() {
        // Writes the same preference file and key that the sync helper reads, to fake when a view
        // last synced.
        SharedPreferences times = RSApplication.getInstance().getSharedPreferences("rs_view_sync", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();

        times.edit().putLong("favorites_view", now - TimeUnit.MINUTES.toMillis(179)).apply();
        // 179 minutes is 2 hours 59 minutes, and the hours field counts whole hours, so it reads
        // 2, one short of the three-hour rule.
        assertEquals(2, RSSyncManagementUtil.getTimeSinceSync("favorites_view").hours);
        times.edit().putLong("favorites_view", now - TimeUnit.HOURS.toMillis(27)).apply();
        // 27 hours back reads exactly 27, so large gaps are not capped.
        assertEquals(27, RSSyncManagementUtil.getTimeSinceSync("favorites_view").hours);
        // Saving the sync stamps the current time, so the gap right after it is 0 hours.
        RSSyncManagementUtil.saveViewSync("favorites_view");
        assertEquals(0, RSSyncManagementUtil.getTimeSinceSync("favorites_view").hours);
        // A key that was never saved must count as at least three hours old, so a view that has
        // never synced is always due.
        assertTrue(RSSyncManagementUtil.getTimeSinceSync("never_synced").hours >= 3);
    }

    /**
     * Volley's ImageLoader hands bitmaps to the main looper 100 ms after they arrive, so the
     * paused clock is moved on while waiting.
     */
    private static void loaded(BooleanSupplier cond) {
        TestEnv.waitFor(() -> {
            // Each poll moves the main looper on by 20 ms, so the 100 ms delay is covered after
            // about five polls.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return cond.getAsBoolean();
        });
    }

    /**
     * Builds a store page for store 101, marked local, from an intent carrying the store as an
     * extra, and returns it once its reward container shows.
     */
    private static RSStoreExpandedActivity storePage() {
        RSStore store = new RSStore();
        store.storeId = "101";
        store.storeName = "Campus Coffee";
        store.storeIsLocal = true;
        Intent intent = new Intent(RSApplication.getInstance(), RSStoreExpandedActivity.class).putExtra("store", store);
        RSStoreExpandedActivity page = Robolectric.buildActivity(RSStoreExpandedActivity.class, intent).setup().get();
        TestEnv.waitFor(() -> page.findViewById(R.id.store_reward_container).getVisibility() == View.VISIBLE);
        return page;
    }

    /** Adds the given stores (1xx) and coupons (3xxx) to the user's favourites. */
    private static void favourite(String... ids) {
        // A one-element counter array is shared by the callback and the polling lambda.
        int[] added = new int[1];
        RSResponseFavorite callback = new RSResponseFavorite(new RSResponseFavoriteI() {
            public void onFavoriteCallback(RSStackedView view) { }
            // Store adds and coupon adds count toward the same total, so the wait below ends only
            // once every id has had its reply.
            public void onFavoriteStoreAddCallback(Boolean ok) { added[0]++; }
            public void onFavoriteStoreDeleteCallback(Boolean ok) { }
            public void onFavoriteCouponAddCallback(Boolean ok) { added[0]++; }
            public void onFavoriteCouponDeleteCallback(Boolean ok) { }
            // Any API error fails the test at once through an AssertionError.
            public void onAPIErrorCallback(String error) { throw new AssertionError(error); }
        });
        for (String id : ids) {
            // Only the id's length picks the call: exactly three characters means a store, and any
            // other length means a coupon.
            if (id.length() == 3) GarteFenAPI.getInstance().storeFavoriteAdd(id, callback);
            else GarteFenAPI.getInstance().couponFavoriteAdd(id, callback);
        }
        // Waiting for as many callbacks as there are ids means a duplicate id still needs its own
        // reply.
        TestEnv.waitFor(() -> added[0] == ids.length);
    }

    /** Scrolls position to the top of the list, draws it and returns the text drawn last. */
    private static String pinnedTitle(RecyclerView list, int position) {
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        // The scroll does not finish at once, so the test waits until the first child on screen is
        // the requested position.
        TestEnv.waitFor(() -> list.getChildCount() > 0 && list.getChildAdapterPosition(list.getChildAt(0)) == position);
        // Drawing into a bitmap the size of the list gives a canvas whose shadow records every
        // text draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        list.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // RecyclerView draws its item decorations after its children, so the last text event is
        // the pinned header rather than a row's text.
        return drawn.getDrawnTextEvent(drawn.getTextHistoryCount() - 1).text;
    }
}
