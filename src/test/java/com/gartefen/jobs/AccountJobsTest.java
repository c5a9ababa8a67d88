package com.gartefen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gartefen.adapters.RSAdapter;
import com.gartefen.adapters.RSMainFragmentAdapter;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.model.RSUser;
import com.gartefen.api.response.RSResponseFavorite;
import com.gartefen.api.response.RSResponseFavoriteI;
import com.gartefen.api.response.RSResponseUser;
import com.gartefen.api.response.RSResponseUserI;
import com.gartefen.testsupport.TestEnv;
import com.gartefen.view.RSMainActivity;
import com.raldazo.raldazo.R;
import com.raldazo.raldazo.model.RaldaZoUser;
import com.raldazo.raldazo.view.LoginActivity;
import com.raldazo.raldazo.view.SplashScreenActivity;
import com.raldazo.raldazo.view.TopStoresActivity;
import com.raldazo.raldazo.view.UCApplication;
import com.raldazo.raldazo.view.UCMainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Start-up, sign up (with its profile step), onboarding, sign in, password reset and sign out,
 * driven through the real screens against the stub REST server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static final String PASSWORD = "secret-pw";

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        TestEnv.server();
    }

    /** Each test's screens are closed at its end, as leaving the app would, so none lingers. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
    }

    @Test
    public void startUpWithoutSessionOpensLogin() {
        Activity splash = open(SplashScreenActivity.class, null).get();

        started(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startUpWithStoredSessionOpensMainScreen() {
        UCApplication.authorizeUser(register(newEmail()));

        Activity splash = open(SplashScreenActivity.class, null).get();

        started(splash, UCMainActivity.class);
    }

    @Test
    public void startUpWithIncompleteStoredUserWipesItAndOpensLogin() {
        new RaldaZoUser("42", "", "0", "0", null, "uc-raldazo-key").save();

        Activity splash = open(SplashScreenActivity.class, null).get();

        started(splash, LoginActivity.class);
        assertEquals(0, RaldaZoUser.count(RaldaZoUser.class));
    }

    @Test
    public void signUpStoresSessionThenProfileStepLeadsToOnboarding() {
        LoginActivity login = open(LoginActivity.class, null).get();
        login.onSignMeUp(login.findViewById(R.id.welcomeNoAccount));
        text(login, R.id.sign_up_email, newEmail());
        text(login, R.id.sign_up_password, PASSWORD);

        login.attemptSignUp(login.findViewById(R.id.sign_up_button));
        TestEnv.waitFor(() -> RaldaZoUser.count(RaldaZoUser.class) == 1);
        login.onRaldazoProfileComplete(login.findViewById(R.id.profileView));

        started(login, TopStoresActivity.class);
    }

    @Test
    public void onboardingTopStoreTapFavouritesItThenSavingOpensMainScreen() {
        register(newEmail());
        TopStoresActivity onboarding = open(TopStoresActivity.class, null).get();
        onboarding.skipOnLocation(null);
        onboarding.skipOnNotifications(null);
        RecyclerView stores = onboarding.findViewById(R.id.categoryStoresListView);
        TestEnv.waitFor(() -> stores.getAdapter().getItemCount() > 0);

        row(stores, RSAdapter.VIEW_TYPE_STORE).findViewById(R.id.storeView).performClick();
        assertNull(shadowOf(onboarding).getNextStartedActivity());
        TestEnv.waitFor(() -> favouriteStoreCount() == 1);

        onboarding.startSaving(onboarding.findViewById(R.id.start_saving_button));
        started(onboarding, RSMainActivity.class);
    }

    @Test
    public void signUpChecksEmailBeforePassword() {
        LoginActivity login = open(LoginActivity.class, null).get();
        EditText email = text(login, R.id.sign_up_email, "");
        EditText password = text(login, R.id.sign_up_password, "");

        login.attemptSignUp(null);
        assertEquals(login.getString(R.string.error_field_required), email.getError());
        assertNull(password.getError());

        email.setText("not-an-email");
        login.attemptSignUp(null);
        assertEquals(login.getString(R.string.error_invalid_email), email.getError());

        email.setText(newEmail());
        password.setText("four");
        login.attemptSignUp(null);
        assertNull(email.getError());
        assertEquals(login.getString(R.string.error_invalid_password), password.getError());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signInWithAccountGoesOn() {
        String email = newEmail();
        register(email);
        LoginActivity login = open(LoginActivity.class, null).get();
        login.onSignInNow(login.findViewById(R.id.welcomeNoAccount));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        text(login, R.id.sign_in_email, email);
        text(login, R.id.sign_in_password, PASSWORD);

        login.attemptSignIn(login.findViewById(R.id.sign_in_button));

        started(login, TopStoresActivity.class);
        assertEquals(1, RaldaZoUser.count(RaldaZoUser.class));
    }

    @Test
    public void signInChecksPasswordBeforeEmail() {
        LoginActivity login = open(LoginActivity.class, null).get();
        EditText email = text(login, R.id.sign_in_email, "not-an-email");
        EditText password = text(login, R.id.sign_in_password, "four");

        login.attemptSignIn(null);
        assertEquals(login.getString(R.string.error_invalid_password), password.getError());
        assertNull(email.getError());

        password.setText(PASSWORD);
        email.setText("");
        login.attemptSignIn(null);
        assertEquals(login.getString(R.string.error_field_required), email.getError());

        email.setText("not-an-email");
        login.attemptSignIn(null);
        assertEquals(login.getString(R.string.error_invalid_email), email.getError());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signInWithWrongPasswordShowsServerMessage() {
        String email = newEmail();
        register(email);
        LoginActivity login = open(LoginActivity.class, null).get();
        text(login, R.id.sign_in_email, email);
        text(login, R.id.sign_in_password, "wrong-password");

        login.attemptSignIn(null);

        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Incorrect email or password.", message.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void resetPasswordConfirmsEmailSent() {
        String email = newEmail();
        register(email);
        LoginActivity login = open(LoginActivity.class, null).get();
        login.showReset(null);
        text(login, R.id.reset_user_email, email);

        login.attemptReset(login.findViewById(R.id.reset_user_button));

        TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Password Reset", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void resetPasswordChecksEmail() {
        LoginActivity login = open(LoginActivity.class, null).get();
        EditText email = text(login, R.id.reset_user_email, "");

        login.attemptReset(null);
        assertEquals(login.getString(R.string.error_field_required), email.getError());

        email.setText("not-an-email");
        login.attemptReset(null);
        assertEquals(login.getString(R.string.error_invalid_email), email.getError());
    }

    @Test
    public void signOutFromMoreReturnsToLogin() {
        UCApplication.authorizeUser(register(newEmail()));
        UCMainActivity main = open(UCMainActivity.class, null).get();
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        TestEnv.waitFor(() -> pager.getAdapter() != null);
        RSMainFragmentAdapter tabs = (RSMainFragmentAdapter) pager.getAdapter();
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(tabs.getMoreIndex()).performClick();

        tabs.getItem(tabs.getMoreIndex()).getView().findViewById(R.id.logout_container).performClick();

        started(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertEquals(0, RaldaZoUser.count(RaldaZoUser.class));
    }

    /** Creates an account through the API as the sign-up screen does; the API sets up the user. */
    private static RSUser register(String email) {
        RSUser[] user = new RSUser[1];
        GarteFenAPI.getInstance().registerAccount(email, PASSWORD, "", "", new RSResponseUser(new RSResponseUserI() {
            public void onAuthorizationCallback(RSUser u) { }
            public void onRegisterAccountCallback(RSUser u) { user[0] = u; }
            public void onResetAccountCallback(String result) { }
            public void onAPIErrorCallback(String error) { throw new AssertionError(error); }
        }));
        TestEnv.waitFor(() -> user[0] != null);
        return user[0];
    }

    private static int favouriteStoreCount() {
        int[] count = {-1};
        GarteFenAPI.getInstance().getFavorites(new RSResponseFavorite(new RSResponseFavoriteI() {
            public void onFavoriteCallback(RSStackedView view) { count[0] = view.stores.size(); }
            public void onFavoriteStoreAddCallback(Boolean ok) { }
            public void onFavoriteStoreDeleteCallback(Boolean ok) { }
            public void onFavoriteCouponAddCallback(Boolean ok) { }
            public void onFavoriteCouponDeleteCallback(Boolean ok) { }
            public void onAPIErrorCallback(String error) { throw new AssertionError(error); }
        }));
        TestEnv.waitFor(() -> count[0] >= 0);
        return count[0];
    }

    /** Binds the first row of the given type the way the list does, so its own listeners run. */
    private static View row(RecyclerView list, int viewType) {
        RSAdapter adapter = (RSAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == viewType) {
                RSAdapter.GenericViewHolder holder = adapter.onCreateViewHolder(list, viewType);
                adapter.onBindViewHolder(holder, i);
                return holder.itemView;
            }
        }
        throw new AssertionError("no row of type " + viewType);
    }

    private static String newEmail() {
        return "jobs" + System.nanoTime() + "@example.com";
    }

    private static EditText text(Activity activity, int id, String value) {
        EditText field = activity.findViewById(id);
        field.setText(value);
        return field;
    }

    /** Waits until the activity starts one of the given class, skipping other starts. */
    private static Intent started(Activity activity, Class<?> screen) {
        ShadowActivity shadow = shadowOf(activity);
        Intent[] found = new Intent[1];
        TestEnv.waitFor(() -> {
            for (Intent i = shadow.getNextStartedActivity(); i != null && found[0] == null; i = shadow.getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller;
    }
}
