/*
 * Launches each screen of the app under Robolectric with the extras it reads, then checks that a
 * layout got attached. The second test adds each fragment to one host activity and creates a view
 * holder or row view for each list adapter and view type. A failure shows either as an assertion
 * naming the class or as an exception thrown while inflating or looking up views, such as a
 * ClassCastException.
 */
package com.gartefen.view;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.gartefen.R;
import com.gartefen.adapters.RSAdapter;
import com.gartefen.adapters.RSHighlightFavoriteDataAdapter;
import com.gartefen.adapters.RSHighlightItemDataAdapter;
import com.gartefen.adapters.RSMessagesAdapter;
import com.gartefen.adapters.RSTopStoreAdapter;
import com.gartefen.api.model.RSCategory;
import com.gartefen.api.model.RSChat;
import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSEvent;
import com.gartefen.api.model.RSPhoto;
import com.gartefen.api.model.RSReward;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSStoreHours;
import com.gartefen.fragments.RSCategoryFragment;
import com.gartefen.fragments.RSCouponsFragment;
import com.gartefen.fragments.RSCouponsLocalFragment;
import com.gartefen.fragments.RSCouponsNationalFragment;
import com.gartefen.fragments.RSEventsFragment;
import com.gartefen.fragments.RSFavoritesFragment;
import com.gartefen.fragments.RSMenuFragment;
import com.gartefen.fragments.RSRewardsFragment;
import com.gartefen.fragments.RSSearchFragment;
import com.gartefen.fragments.RSSearchKeyboardFragment;
import com.gartefen.testsupport.TestEnv;
import com.raldazo.raldazo.view.LoginActivity;
import com.raldazo.raldazo.view.SplashScreenActivity;
import com.raldazo.raldazo.view.TopStoresActivity;
import com.raldazo.raldazo.view.UCMainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Every screen, fragment and list row of the app inflates its layout: no missing resource, no view
 * of another class than the code casts it to.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensInflateTest {

    /**
     * Runs once, before either test, so every screen in both tests sees the same TestEnv.server()
     * setup.
     */
    @BeforeClass
    public static void startServer() {
        TestEnv.server();
    }

    @After
    public void forgetBroadcasts() {
        TestEnv.forgetBroadcasts();
    }

    @Test
    public void everyActivityInflatesItsLayout() {
        // Only the fields set here get values; the rest keep their defaults. Each object goes into
        // an intent as a Parcelable extra, so its model class must implement Parcelable or the
        // cast in the loop below throws ClassCastException.
        RSStore store = new RSStore();
        store.storeId = "1";
        store.storeName = "Store";
        RSCoupon coupon = new RSCoupon();
        coupon.couponId = "1";
        coupon.storeId = "1";
        coupon.storeName = "Store";
        coupon.couponTitle = "Coupon";
        RSEvent event = new RSEvent();
        event.eventId = "1";
        event.eventTitle = "Event";
        event.eventDescription = "Music in the park";
        event.eventLocation = "Park";
        event.eventLocationLatitude = "40.0";
        event.eventLocationLongitude = "-74.0";
        RSCategory category = new RSCategory();
        category.categoryId = "1";
        category.categoryName = "Food";
        RSChat chat = new RSChat();
        chat.chatId = "1";
        chat.toName = "Store";
        RSReward reward = new RSReward();
        reward.rewardId = "1";
        reward.rewardTitle = "Reward";
        RSPhoto photo = new RSPhoto();

        // Each row is an activity class followed by extra key and value pairs, so a row has odd
        // length; RSCouponDetailActivity's row of five carries the extras coupon and store.
        Object[][] screens = {
                {SplashScreenActivity.class},
                {LoginActivity.class},
                {TopStoresActivity.class},
                {UCMainActivity.class},
                {RSMainActivity.class},
                {RSBarcodeActivity.class, "barcode", "", "title", "Code"},
                {RSCategoryActivity.class, "category", category},
                {RSCheckinActivity.class, "store", store},
                {RSCouponDetailActivity.class, "coupon", coupon, "store", store},
                {RSEventActivity.class, "event", event},
                {RSFavoritesActivity.class},
                {RSFullScreenImageAdapter.class, "photos", new ArrayList<>(Arrays.asList(photo))},
                {RSHelpActivity.class},
                {RSMessageAddActivity.class, "store", store},
                {RSMessageDetailActivity.class, RSMessageDetailActivity.INTENT_DATA_CHAT, chat},
                {RSMessagesActivity.class},
                {RSMoodAddActivity.class, "store", store},
                {RSMoreTextActivity.class, "moreTitle", "About", "moreDescription", "Text"},
                {RSNotificationActivity.class},
                {RSNotificationLinkActivity.class, RSNotificationLinkActivity.INTENT_WEB_URL, "about:blank"},
                {RSQRCodeActivity.class},
                {RSQuickCheckinActivity.class},
                {RSReferralCodeActivity.class},
                {RSRewardCheckActivity.class, "reward", reward, "store", store},
                {RSSettingsActivity.class},
                {RSShareToEarnActivity.class},
                {RSShoppingViewActivity.class, "coupon", coupon},
                {RSStoreActivity.class, "store", store},
                {RSStoreExpandedActivity.class, "store", store},
                {RSStoreHoursActivity.class, "hours", new ArrayList<>(Arrays.asList(new RSStoreHours()))},
                {RSSuggestActivity.class},
                {RSUserRewardsActivity.class},
                {RSWebViewActivity.class, RSWebViewActivity.INTENT_WEB_URL, "about:blank"},
        };
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) screen[0];
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
            // Steps over the pairs: for a row of length 5, i takes 1 and 3, reading keys at 1 and
            // 3 and values at 2 and 4.
            for (int i = 1; i < screen.length; i += 2) {
                Object value = screen[i + 1];
                // Strings go in as String extras, ArrayLists (photos, hours) as Parcelable array
                // lists, and any other value is cast to Parcelable.
                if (value instanceof String) intent.putExtra((String) screen[i], (String) value);
                else if (value instanceof ArrayList) intent.putParcelableArrayListExtra((String) screen[i], (ArrayList<Parcelable>) value);
                else intent.putExtra((String) screen[i], (Parcelable) value);
            }
            // setup() drives the activity through create, start, postCreate, resume and visible,
            // so an inflation error in those callbacks fails the test here with the exception
            // rather than a message.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);  // work the screens post after onCreate
            if (cls != SplashScreenActivity.class) {  // it has no layout of its own
                // setContentView puts the inflated root as the first child of the
                // android.R.id.content frame, so a null child means the activity set no layout.
                ViewGroup content = activity.findViewById(android.R.id.content);
                assertNotNull(cls.getSimpleName() + " shows no layout", content.getChildAt(0));
            }
        }
    }

    @Test
    public void everyFragmentAndListRowInflates() throws Exception {
        // Built without extras, this activity serves as Context and FragmentManager for everything
        // below and stays alive for the whole test.
        RSMoreTextActivity host = Robolectric.buildActivity(RSMoreTextActivity.class).setup().get();
        for (Class<?> cls : new Class<?>[] {RSCategoryFragment.class, RSCouponsFragment.class, RSCouponsLocalFragment.class,
                RSCouponsNationalFragment.class, RSEventsFragment.class, RSFavoritesFragment.class, RSMenuFragment.class,
                RSRewardsFragment.class, RSSearchFragment.class, RSSearchKeyboardFragment.class}) {
            // newInstance needs a public no-argument constructor.
            Fragment fragment = (Fragment) cls.newInstance();
            // commitNow runs the transaction at once, so onCreateView has run by the next line;
            // the fragments are stacked into the same content frame and none is removed.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            assertNotNull(cls.getSimpleName() + " has no view", fragment.getView());
        }

        // Rows are inflated against this RecyclerView as their parent; it is never attached or
        // laid out.
        RecyclerView parent = new RecyclerView(host);
        parent.setLayoutManager(new LinearLayoutManager(host));
        RSAdapter adapter = new RSAdapter(host);
        // Covers every int from VIEW_TYPE_SECTION up to VIEW_TYPE_LINK_IN_LIST_TITLE_ONLY
        // inclusive, so it relies on the view type constants being contiguous with those two at
        // the ends; a type outside that range is not exercised.
        for (int type = RSAdapter.VIEW_TYPE_SECTION; type <= RSAdapter.VIEW_TYPE_LINK_IN_LIST_TITLE_ONLY; type++) {
            adapter.onCreateViewHolder(parent, type);  // the view holders look up and cast their views
        }
        RSMessagesAdapter messages = new RSMessagesAdapter(host);
        assertNotNull(messages.onCreateViewHolder(parent, RSMessagesAdapter.VIEW_TYPE_SECTION));
        assertNotNull(messages.onCreateViewHolder(parent, RSMessagesAdapter.VIEW_TYPE_CHAT));
        // Both highlight adapters get an empty list and view type 0; only holder creation is
        // checked, no binding.
        assertNotNull(new RSHighlightItemDataAdapter(host, new ArrayList<>()).onCreateViewHolder(parent, 0));
        assertNotNull(new RSHighlightFavoriteDataAdapter(host, new ArrayList<>()).onCreateViewHolder(parent, 0));
        RSStore store = new RSStore();
        store.storeName = "Store";
        // Position 0 holds a named store and position 1 a bare coupon, so the two getView calls
        // see different item classes.
        ArrayList<Object> stores = new ArrayList<>(Arrays.asList((Object) store, new RSCoupon()));
        RSTopStoreAdapter topStores = new RSTopStoreAdapter(host, R.layout.rs_adapter_store_image, stores);
        // A null convertView makes each call produce a fresh view rather than reuse one.
        assertNotNull(topStores.getView(0, null, parent));
        assertNotNull(topStores.getView(1, null, parent)); // coupons and ads get no store tile, but a view
    }
}
