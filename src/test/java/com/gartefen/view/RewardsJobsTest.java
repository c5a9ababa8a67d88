/*
 * Runs the rewards flows and several screen jobs against the stub server: listing and redeeming
 * rewards, the coupon tab's pages, a referral link, the favourites shortcut, favourites lists and
 * screens opened offline. Most tests sign up through TestEnv and open screens through the
 * OpenedScreens rule. They go on only once TestEnv.waitFor sees the asynchronous result. Points
 * come from a referral and a check-in, so the reward tests sign up twice, passing the first user's
 * share code to the second. The helpers fetch the share code, send a check-in scan, redeem from
 * the reward check screen and open the main screen for a new user.
 */
package com.gartefen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.gartefen.R;
import com.gartefen.adapters.RSCouponViewAdapter;
import com.gartefen.adapters.RSMainFragmentAdapter;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSReward;
import com.gartefen.api.model.RSShare;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSUser;
import com.gartefen.api.response.RSResponseFavorite;
import com.gartefen.api.response.RSResponseFavoriteI;
import com.gartefen.api.response.RSResponseSearch;
import com.gartefen.api.response.RSResponseSearchI;
import com.gartefen.api.response.RSResponseShare;
import com.gartefen.api.response.RSResponseShareI;
import com.gartefen.fragments.RSCouponsFragment;
import com.gartefen.fragments.RSCouponsLocalFragment;
import com.gartefen.fragments.RSCouponsNationalFragment;
import com.gartefen.testsupport.TestEnv;
import com.raldazo.raldazo.view.UCMainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * "Your rewards" and redeeming a reward, and the issue-9 mends the coupon, favourite and store
 * jobs rest on, against the stub REST server. Seed: store 101 gives 10 points a check-in (QR
 * "GF-STORE-101") and a referral 10 more; its "Free pastry" costs 20.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsJobsTest {

    /**
     * The server starts once per class, so all tests share its seeded stores and rewards.
     */
    @BeforeClass
    public static void startServer() {
        TestEnv.server();
    }

    /** Each test's screens are closed at its end, as leaving the app would, so none lingers. */
    @Rule
    public final TestEnv.OpenedScreens screens = new TestEnv.OpenedScreens();

    @After
    public void forgetBroadcasts() {
        TestEnv.forgetBroadcasts();
    }

    // ---- rewards ----

    @Test
    public void yourRewardsRefreshesByPullAndARewardIsRedeemedFromIt() {
        // The first sign-up only supplies a share code; the second user, signed up with that code,
        // is the one whose rewards are checked.
        String code = shareCode(TestEnv.signUp("rewards"));
        TestEnv.signUp("rewards", code); // the referral gives 10 points at store 101: nothing redeemable yet
        RSUserRewardsActivity screen = screens.open(RSUserRewardsActivity.class, null).get();
        RecyclerView list = screen.findViewById(R.id.hotDealsListView);
        // With 10 of the 20 points there is nothing to list, so the empty message shows first.
        TestEnv.waitFor(() -> screen.findViewById(R.id.noMerchantOffers).getVisibility() == View.VISIBLE);

        // The check-in adds 10 more, making 20, exactly the pastry's cost, so the pull-to-refresh
        // must bring the reward in.
        checkInByCode("GF-STORE-101");
        ((MaterialRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout)).autoRefresh();

        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 2); // the store's section + its reward
        assertEquals("Campus Coffee", ((TextView) TestEnv.rowAt(list, 0).findViewById(R.id.sectionTitle)).getText().toString());
        // Row 0 is the store's section header, so the reward itself is row 1.
        TestEnv.rowAt(list, 1).findViewById(R.id.reward_view).performClick();
        // The tap starts the check screen, and the reward and its store travel as parcelable
        // extras that the test reads back.
        Intent check = TestEnv.started(screen, RSRewardCheckActivity.class);
        assertEquals("Free pastry", ((RSReward) check.getParcelableExtra("reward")).rewardTitle);
        assertEquals("101", ((RSStore) check.getParcelableExtra("store")).storeId);
        boolean[] redeemed = new boolean[1];
        // The receiver is registered before redeem runs, so the redeemed broadcast cannot arrive
        // unseen.
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { redeemed[0] = true; }
        }, new IntentFilter("update_rewards_redeemed"));

        redeem(check);

        TestEnv.waitFor(() -> redeemed[0]);
        // "update_rewards" reloads the list from the server, which now has the reward redeemed.
        TestEnv.waitFor(() -> TestEnv.rowAt(list, 1).findViewById(R.id.reward_image).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aClosedRewardsScreenNoLongerReloadsOnUpdateRewards() {
        TestEnv.signUp("rewards");
        // The screen goes through its whole life up to destroy, as a closed screen would.
        Robolectric.buildActivity(RSUserRewardsActivity.class).setup().pause().stop().destroy();

        // sendBroadcastSync delivers on the calling thread, so any reload a receiver starts is
        // queued before the count is taken; zero means the destroyed screen no longer reacts.
        assertEquals(0, TestEnv.queued("user/rewards", () -> LocalBroadcastManager.getInstance(RSApplication.getInstance())
                .sendBroadcastSync(new Intent("update_rewards"))));
    }

    @Test
    public void aRewardUnlockedByCheckInsIsRedeemedFromTheStorePage() {
        String code = shareCode(TestEnv.signUp("rewards"));
        TestEnv.signUp("rewards", code);
        checkInByCode("GF-STORE-101"); // with the referral's 10, the pastry unlocks
        RSStore store = new RSStore();
        store.storeId = "101";
        // Only the store id is set, so the page must load the rest of the store, including its
        // rewards, from the server.
        RSStoreExpandedActivity page = screens.open(RSStoreExpandedActivity.class,
                new Intent(RSApplication.getInstance(), RSStoreExpandedActivity.class).putExtra("store", store)).get();
        RecyclerView rewards = page.findViewById(R.id.store_detail_reward_list);
        // The reward list fills from the server, so the test waits before tapping the first row.
        TestEnv.waitFor(() -> rewards.getAdapter().getItemCount() > 0);

        TestEnv.rowAt(rewards, 0).findViewById(R.id.reward_view).performClick();
        redeem(TestEnv.started(page, RSRewardCheckActivity.class));

        // The toast is the sign on the store page that redeeming worked, so the test waits for its
        // text.
        TestEnv.waitFor(() -> "Reward Redeemed!".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- issue-9 mends ----

    @Test
    public void couponsTabHoldsTheNationalAndLocalPages() {
        // main signs up and waits for the pager, so the tab adapter can be read straight away.
        UCMainActivity main = main(new Intent(RSApplication.getInstance(), UCMainActivity.class));
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        RSMainFragmentAdapter tabs = (RSMainFragmentAdapter) pager.getAdapter();
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(tabs.getCouponIndex()).performClick();
        // The adapter's item at the coupon index must be the coupons fragment that holds the two
        // pages.
        Fragment coupons = tabs.getItem(tabs.getCouponIndex());
        assertTrue(coupons instanceof RSCouponsFragment);

        // The inner pager exists only once the fragment's view has been created.
        TestEnv.waitFor(() -> coupons.getView() != null);
        RSCouponViewAdapter pages = (RSCouponViewAdapter) ((ViewPager) coupons.getView().findViewById(R.id.coupon_viewpager)).getAdapter();
        assertEquals("National", pages.getPageTitle(0));
        assertTrue(pages.getItem(0) instanceof RSCouponsNationalFragment);
        assertEquals("Local", pages.getPageTitle(1));
        Fragment local = pages.getItem(1);
        assertTrue(local instanceof RSCouponsLocalFragment);
        TestEnv.waitFor(() -> local.getView() != null);
        RecyclerView localList = local.getView().findViewById(R.id.hotDealsListView);
        // The Local list filling from the server shows the page is wired to its data, not just
        // present.
        TestEnv.waitFor(() -> localList.getAdapter().getItemCount() > 0);
    }

    @Test
    public void referralLinkOpenedInTheMainScreenIsAppliedAndOpensItsStore() {
        String code = shareCode(TestEnv.signUp("rewards"));
        // The host comes from a system property, so the link points at whichever server the tests
        // started.
        String link = "http://" + System.getProperty("gartefen.api.host") + "/v2.3/link/app/" + code;

        UCMainActivity main = main(new Intent(Intent.ACTION_VIEW, Uri.parse(link), RSApplication.getInstance(), UCMainActivity.class));

        // The main screen does not open the store itself; it starts the notification screen, which
        // the test then builds from the started intent.
        Intent notification = TestEnv.started(main, RSNotificationActivity.class);
        RSNotificationActivity router = screens.open(RSNotificationActivity.class, notification).get();
        // The notification screen must route the referral to the store page for store 101.
        assertEquals("101", ((RSStore) TestEnv.started(router, RSStoreExpandedActivity.class).getParcelableExtra("store")).storeId);
    }

    @Test
    public void favoritesShortcutOpensFavourites() {
        Intent shortcut = new Intent(RSApplication.getInstance(), UCMainActivity.class)
                .putExtra(UCMainActivity.SHORTCUT_INTENT, UCMainActivity.SHORTCUT_INTENT_FAVORITE);

        UCMainActivity main = main(shortcut);

        // Idling for 250 ms passes the 200 ms delay with room to spare.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS); // the shortcut acts after 200 ms
        TestEnv.started(main, RSFavoritesActivity.class);
    }

    @Test
    public void favouritesOfStoresOnlyAreListed() {
        TestEnv.signUp("rewards");
        // Only a store favourite is added, with no coupons.
        boolean[] added = new boolean[1];
        GarteFenAPI.getInstance().storeFavoriteAdd("101", new RSResponseFavorite(new RSResponseFavoriteI() {
            public void onFavoriteCallback(RSStackedView favorites) { }
            public void onFavoriteStoreAddCallback(Boolean success) { added[0] = true; }
            public void onFavoriteStoreDeleteCallback(Boolean success) { }
            public void onFavoriteCouponAddCallback(Boolean success) { }
            public void onFavoriteCouponDeleteCallback(Boolean success) { }
            public void onAPIErrorCallback(String message) { throw new AssertionError(message); }
        }));
        TestEnv.waitFor(() -> added[0]);

        RSFavoritesActivity favorites = screens.open(RSFavoritesActivity.class, null).get();

        RecyclerView list = favorites.findViewById(R.id.hotDealsListView);
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The no-coupons message stays hidden when the favourites are only stores, so a list
        // without coupons still counts as non-empty.
        assertEquals(View.GONE, favorites.findViewById(R.id.noCouponsText).getVisibility());
    }

    @Test
    public void offlineTheStoreAndFavouritesScreensStayOpen() {
        ConnectivityManager connectivity = (ConnectivityManager) RSApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees that there is no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RSStore store = new RSStore();
        store.storeId = "201";
        store.storeName = "Book Planet";

        Activity storePage = screens.open(RSStoreActivity.class,
                new Intent(RSApplication.getInstance(), RSStoreActivity.class).putExtra("store", store)).get();
        Activity favorites = screens.open(RSFavoritesActivity.class, null).get();

        // Neither screen closes itself offline; the lack of a connection is reported by a toast
        // instead.
        assertFalse(storePage.isFinishing());
        assertFalse(favorites.isFinishing());
        // Only the latest toast is checked, so the message from either screen satisfies it.
        assertEquals("No internet Access, Please check your internet connection.", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** The signed-in user's referral code, as "Share with Friends" gets it. */
    private static String shareCode(RSUser user) {
        // A one-element array lets the callback hand its result to the polling lambda.
        RSShare[] share = new RSShare[1];
        GarteFenAPI.getInstance().shareApp(new RSResponseShare(new RSResponseShareI() {
            public void onShareCallback(RSShare s) { share[0] = s; }
            // An API error fails the test at once through an AssertionError.
            public void onAPIErrorCallback(String error) { throw new AssertionError(error); }
        }));
        TestEnv.waitFor(() -> share[0] != null);
        // This is the value that the second sign-up passes on as its referral.
        return share[0].shareReferralCode;
    }

    /** A scanned store check-in code, as the quick scan sends it. */
    private static void checkInByCode(String code) {
        boolean[] done = new boolean[1];
        // Any search callback marks the check-in as done; the returned view is not inspected.
        GarteFenAPI.getInstance().scanToCheckin(code, new RSResponseSearch(new RSResponseSearchI() {
            public void onSearchCallback(RSStackedView view) { done[0] = true; }
            public void onAPIErrorCallback(String error) { throw new AssertionError(error); }
        }));
        TestEnv.waitFor(() -> done[0]);
    }

    /** Opens the reward's check screen, waits for its code and redeems it; the screen closes. */
    private void redeem(Intent check) {
        RSRewardCheckActivity reward = screens.open(RSRewardCheckActivity.class, check).get();
        TextView rewardCode = reward.findViewById(R.id.reward_code);
        // The code arrives from the server, so the button is checked only once the code shows.
        TestEnv.waitFor(() -> rewardCode.getText().length() > 0);
        assertTrue(reward.findViewById(R.id.redeem_button).isEnabled());

        reward.findViewById(R.id.redeem_button).performClick();

        // The screen finishing after the tap is what marks the redeem as done.
        TestEnv.waitFor(reward::isFinishing);
    }

    /**
     * Signs up a new user, opens the main screen with the given intent through the rule, and
     * returns once its pager has an adapter.
     */
    private UCMainActivity main(Intent intent) {
        TestEnv.signUp("rewards");
        UCMainActivity main = screens.open(UCMainActivity.class, intent).get();
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        // The pager's adapter is set after the screen starts, and callers read tab indices from
        // it.
        TestEnv.waitFor(() -> pager.getAdapter() != null);
        return main;
    }
}
