package com.gartefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gartefen.R;
import com.gartefen.adapters.RSMainFragmentAdapter;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSUser;
import com.gartefen.api.response.RSResponseUser;
import com.gartefen.api.response.RSResponseUserI;
import com.gartefen.testsupport.TestEnv;
import com.gartefen.util.navigation.AHBottomNavigation;
import com.raldazo.raldazo.view.UCApplication;
import com.raldazo.raldazo.view.UCMainActivity;

import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import com.gartefen.api.model.RSStore;
import com.gartefen.view.RSApplication;
import com.gartefen.view.RSFullScreenImageAdapter;
import com.gartefen.view.RSStoreExpandedActivity;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @BeforeClass
    public static void startServer() {
        TestEnv.server();
    }

    @Before
    public void signUp() {
        RSUser[] user = new RSUser[1];
        GarteFenAPI.getInstance().registerAccount("helpers" + System.nanoTime() + "@example.com", "secret-pw", "", "",
                new RSResponseUser(new RSResponseUserI() {
                    public void onAuthorizationCallback(RSUser u) { }
                    public void onRegisterAccountCallback(RSUser u) { user[0] = u; }
                    public void onResetAccountCallback(String result) { }
                    public void onAPIErrorCallback(String error) { throw new AssertionError(error); }
                }));
        TestEnv.waitFor(() -> user[0] != null);
        UCApplication.authorizeUser(user[0]);
    }

    @Test
    public void tappingATabShowsItsPage() {
        UCMainActivity main = Robolectric.buildActivity(UCMainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        TestEnv.waitFor(() -> pager.getAdapter() != null);
        AHBottomNavigation bar = main.findViewById(R.id.bottom_navigation);
        int more = ((RSMainFragmentAdapter) pager.getAdapter()).getMoreIndex();
        System.out.println("bar children " + bar.getChildCount() + " h=" + bar.getHeight() + " w=" + bar.getWidth() + " cur=" + pager.getCurrentItem());

        bar.getChildAt(more).performClick();

        assertEquals(more, pager.getCurrentItem());
        LinearLayout menu = main.findViewById(R.id.wrapper_menu);
        TestEnv.waitFor(() -> menu.getChildCount() > 0);
        System.out.println("menu rows " + menu.getChildCount());
    }

    @Test
    public void storePage() {
        RSStore store = new RSStore();
        store.storeId = "101";
        store.storeName = "Campus Coffee";
        store.storeIsLocal = true;
        Intent intent = new Intent(RSApplication.getInstance(), RSStoreExpandedActivity.class).putExtra("store", store);
        RSStoreExpandedActivity page = Robolectric.buildActivity(RSStoreExpandedActivity.class, intent).setup().get();
        TestEnv.waitFor(() -> page.findViewById(R.id.store_reward_container).getVisibility() == View.VISIBLE);
        AHBottomNavigation bar = page.findViewById(R.id.contact_bar);
        System.out.println("contact items " + bar.getChildCount() + " " + bar.getHeight());
        CollapsingToolbarLayout top = page.findViewById(R.id.collapsing_toolbar);
        TestEnv.waitFor(() -> top.getContentScrim() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) top.getContentScrim()).getBitmap();
        View cover = page.findViewById(R.id.cover_image);
        System.out.println("scrim " + b.getWidth() + "x" + b.getHeight() + " cover " + cover.getWidth() + "x" + cover.getHeight());
        ViewGroup photos = page.findViewById(R.id.photoScroll);
        System.out.println("photos " + photos.getChildCount());
        photos.getChildAt(0).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        System.out.println("next " + next);
        RSFullScreenImageAdapter viewer = Robolectric.buildActivity(RSFullScreenImageAdapter.class, next).setup().get();
        TestEnv.waitFor(() -> viewer.findViewById(R.id.imgDisplay) != null);
        RSTouchImageView img = viewer.findViewById(R.id.imgDisplay);
        TestEnv.waitFor(() -> img.getBitmapImage() != null);
        System.out.println("photo " + img.getBitmapImage().getWidth() + " view " + img.getWidth()+"x"+img.getHeight() + " " + img.getImageMatrix());
    }
}
