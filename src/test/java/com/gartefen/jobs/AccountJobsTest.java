/*
 * Drives the account flows through the real splash, login, onboarding and main screens against the
 * REST server started by TestEnv.server(). Each test checks which screen a flow starts, how many
 * RaldaZoUser rows are stored locally and what the server later reports. Screens opened through
 * the OpenedScreens rule are closed after each test. Accounts come from TestEnv.register with
 * fresh emails, and UCApplication.authorizeUser stores one as the signed-in user where start-up or
 * the main screen must see it. Asynchronous answers are awaited with TestEnv.waitFor and started
 * screens are checked with TestEnv.started.
 */
package com.gartefen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.gartefen.adapters.RSAdapter;
import com.gartefen.adapters.RSMainFragmentAdapter;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.model.RSUserProfile;
import com.gartefen.api.response.RSResponseFavorite;
import com.gartefen.api.response.RSResponseFavoriteI;
import com.gartefen.api.response.RSResponseProfile;
import com.gartefen.api.response.RSResponseProfileI;
import com.gartefen.testsupport.TestEnv;
import com.gartefen.view.RSMainActivity;
import com.raldazo.raldazo.R;
import com.raldazo.raldazo.model.RaldaZoUser;
import com.raldazo.raldazo.view.LoginActivity;
import com.raldazo.raldazo.view.SplashScreenActivity;
import com.raldazo.raldazo.view.TopStoresActivity;
import com.raldazo.raldazo.view.UCApplication;
import com.raldazo.raldazo.view.UCMainActivity;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Start-up, sign up (with its profile step), onboarding, sign in, password reset and sign out,
 * driven through the real screens against the stub REST server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * One server serves the whole class. Each test makes its own account, so no test depends on
     * the order in which they run.
     */
    @BeforeClass
    public static void startServer() {
        TestEnv.server();
    }

    /** Each test's screens are closed at its end, as leaving the app would, so none lingers. */
    @Rule
    public final TestEnv.OpenedScreens screens = new TestEnv.OpenedScreens();

    @Test
    public void startUpWithoutSessionOpensLogin() {
        // With no stored user, the splash must start the login screen and finish itself.
        Activity splash = screens.open(SplashScreenActivity.class, null).get();

        TestEnv.started(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startUpWithStoredSessionOpensMainScreen() {
        // authorizeUser saves the freshly registered user, which the splash then finds as a stored
        // session.
        UCApplication.authorizeUser(TestEnv.register(TestEnv.newEmail("jobs")));

        Activity splash = screens.open(SplashScreenActivity.class, null).get();

        TestEnv.started(splash, UCMainActivity.class);
    }

    @Test
    public void startUpWithIncompleteStoredUserWipesItAndOpensLogin() {
        // A stored user with the empty and null fields saved here counts as unusable: the splash
        // must open login and leave zero RaldaZoUser rows behind.
        new RaldaZoUser("42", "", "0", "0", null, "uc-raldazo-key").save();

        Activity splash = screens.open(SplashScreenActivity.class, null).get();

        TestEnv.started(splash, LoginActivity.class);
        assertEquals(0, RaldaZoUser.count(RaldaZoUser.class));
    }

    @Test
    public void signUpStoresSessionThenProfileStepLeadsToOnboarding() {
        LoginActivity login = screens.open(LoginActivity.class, null).get();
        // onSignMeUp switches the login screen to its sign-up form before the fields are filled.
        login.onSignMeUp(login.findViewById(R.id.welcomeNoAccount));
        text(login, R.id.sign_up_email, TestEnv.newEmail("jobs"));
        text(login, R.id.sign_up_password, TestEnv.PASSWORD);

        // A successful sign-up saves exactly one RaldaZoUser. The test waits for that row before
        // running the profile step.
        login.attemptSignUp(login.findViewById(R.id.sign_up_button));
        TestEnv.waitFor(() -> RaldaZoUser.count(RaldaZoUser.class) == 1);
        // The birthday dialog has three number pickers. Month 5, day 7 and year 2000 must read
        // "May 07, 2000" in the selection field once Select is tapped.
        login.showUserDatePicker(null);
        Dialog birthday = ShadowDialog.getLatestDialog();
        ((NumberPicker) birthday.findViewById(R.id.dialog_month)).setValue(5);
        ((NumberPicker) birthday.findViewById(R.id.dialog_day)).setValue(7);
        ((NumberPicker) birthday.findViewById(R.id.dialog_year)).setValue(2000);
        birthday.findViewById(R.id.dialog_select).performClick();
        assertEquals("May 07, 2000", ((TextView) login.findViewById(R.id.birthday_selection)).getText().toString());
        // Completing the profile sends the birthday and moves on to the top-stores onboarding.
        login.onRaldazoProfileComplete(login.findViewById(R.id.profileView));

        TestEnv.started(login, TopStoresActivity.class);
        // The server gets the picked birthday in the numeric form it gets otherwise.
        String[] dateOfBirth = new String[1];
        GarteFenAPI.getInstance().getProfile(new RSResponseProfile(new RSResponseProfileI() {
            public void onProfileCallback(RSUserProfile profile) { dateOfBirth[0] = profile.dateOfBirth; }
            public void onProfileUpdateCallback(Boolean complete) { }
            public void onAPIErrorCallback(String error) { throw new AssertionError(error); }
        }));
        TestEnv.waitFor(() -> dateOfBirth[0] != null);
        assertEquals("05/07/2000", dateOfBirth[0]);
    }

    @Test
    public void onboardingTopStoreTapFavouritesItThenSavingOpensMainScreen() {
        TestEnv.register(TestEnv.newEmail("jobs"));
        // The onboarding screen asks for location and notifications first. Skipping both brings up
        // the store list.
        TopStoresActivity onboarding = screens.open(TopStoresActivity.class, null).get();
        onboarding.skipOnLocation(null);
        onboarding.skipOnNotifications(null);
        RecyclerView stores = onboarding.findViewById(R.id.categoryStoresListView);
        TestEnv.waitFor(() -> stores.getAdapter().getItemCount() > 0);

        // Tapping a store row here favourites the store instead of opening it. So no activity
        // starts, and the server's favourites list grows to one store.
        TestEnv.row(stores, RSAdapter.VIEW_TYPE_STORE).findViewById(R.id.storeView).performClick();
        assertNull(shadowOf(onboarding).getNextStartedActivity());
        TestEnv.waitFor(() -> favouriteStoreCount() == 1);

        // Saving ends onboarding and opens RSMainActivity.
        onboarding.startSaving(onboarding.findViewById(R.id.start_saving_button));
        TestEnv.started(onboarding, RSMainActivity.class);
    }

    @Test
    public void signUpChecksEmailBeforePassword() {
        // Each attempt flags only the first failing field, in this order: empty email, then
        // malformed email, then a password such as "four".
        LoginActivity login = screens.open(LoginActivity.class, null).get();
        EditText email = text(login, R.id.sign_up_email, "");
        EditText password = text(login, R.id.sign_up_password, "");

        login.attemptSignUp(null);
        assertEquals(login.getString(R.string.error_field_required), email.getError());
        assertNull(password.getError());

        email.setText("not-an-email");
        login.attemptSignUp(null);
        assertEquals(login.getString(R.string.error_invalid_email), email.getError());

        email.setText(TestEnv.newEmail("jobs"));
        // "four" must be rejected as a password once the email is valid, and the email's earlier
        // error must be cleared.
        password.setText("four");
        login.attemptSignUp(null);
        assertNull(email.getError());
        assertEquals(login.getString(R.string.error_invalid_password), password.getError());
        // None of the failed checks may start another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signInWithAccountGoesOn() {
        String email = TestEnv.newEmail("jobs");
        TestEnv.register(email);
        LoginActivity login = screens.open(LoginActivity.class, null).get();
        // The main looper is idled for one second after switching to the sign-in form, so pending
        // main-thread work has run before the fields are filled.
        login.onSignInNow(login.findViewById(R.id.welcomeNoAccount));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        text(login, R.id.sign_in_email, email);
        text(login, R.id.sign_in_password, TestEnv.PASSWORD);
        // A listener on the shared Volley queue records every URL sent during sign-in. The list is
        // thread-safe because queue events can arrive from its worker threads.
        List<String> urls = new CopyOnWriteArrayList<>();
        RequestQueue.RequestEventListener sent = (request, event) -> urls.add(request.getUrl());
        GarteFenAPI.getInstance().getRequestQueue().addRequestEventListener(sent);

        login.attemptSignIn(login.findViewById(R.id.sign_in_button));

        TestEnv.started(login, TopStoresActivity.class);
        // The listener is removed before the assertions, so requests from later tests on the same
        // singleton queue are not recorded.
        GarteFenAPI.getInstance().getRequestQueue().removeRequestEventListener(sent);
        assertEquals(1, RaldaZoUser.count(RaldaZoUser.class));
        // Sign-in must call /user/authorize, and none of the recorded URLs may contain the
        // password.
        assertTrue(urls.stream().anyMatch(url -> url.contains("/user/authorize")));
        assertFalse(urls.stream().anyMatch(url -> url.contains(TestEnv.PASSWORD)));
    }

    @Test
    public void signInChecksPasswordBeforeEmail() {
        // Sign-in checks in the opposite order to sign-up: with both fields bad, only the password
        // is flagged; once it is valid, the email's errors follow.
        LoginActivity login = screens.open(LoginActivity.class, null).get();
        EditText email = text(login, R.id.sign_in_email, "not-an-email");
        EditText password = text(login, R.id.sign_in_password, "four");

        login.attemptSignIn(null);
        assertEquals(login.getString(R.string.error_invalid_password), password.getError());
        assertNull(email.getError());

        password.setText(TestEnv.PASSWORD);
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
        String email = TestEnv.newEmail("jobs");
        TestEnv.register(email);
        LoginActivity login = screens.open(LoginActivity.class, null).get();
        text(login, R.id.sign_in_email, email);
        text(login, R.id.sign_in_password, "wrong-password");

        login.attemptSignIn(null);

        // The server's refusal text is shown in a dialog and read from its android.R.id.message
        // view.
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Incorrect email or password.", message.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void resetPasswordConfirmsEmailSent() {
        String email = TestEnv.newEmail("jobs");
        TestEnv.register(email);
        LoginActivity login = screens.open(LoginActivity.class, null).get();
        // showReset reveals the reset form. A successful request is confirmed by an alert titled
        // "Password Reset".
        login.showReset(null);
        text(login, R.id.reset_user_email, email);

        login.attemptReset(login.findViewById(R.id.reset_user_button));

        TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Password Reset", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void resetPasswordChecksEmail() {
        // Reset validates only the email, giving the same two errors in the same order as sign-up.
        LoginActivity login = screens.open(LoginActivity.class, null).get();
        EditText email = text(login, R.id.reset_user_email, "");

        login.attemptReset(null);
        assertEquals(login.getString(R.string.error_field_required), email.getError());

        email.setText("not-an-email");
        login.attemptReset(null);
        assertEquals(login.getString(R.string.error_invalid_email), email.getError());
    }

    @Test
    public void signOutFromMoreReturnsToOneLoginEachTime() {
        // Running signOut twice covers a second sign-out that happens after the first main screen
        // has been finished and destroyed.
        signOut();
        signOut(); // after signing in again: the first, finished main screen no longer answers
    }

    /**
     * Signs a new user in and out from More: one login screen opens and the main screen finishes,
     * then it is destroyed, as Android destroys a finished screen.
     */
    private static void signOut() {
        // Each round registers and stores a new user, so it starts signed in whatever the previous
        // round left.
        UCApplication.authorizeUser(TestEnv.register(TestEnv.newEmail("jobs")));
        // The main screen is built directly rather than through the rule, so this method can
        // destroy it itself once the checks are done.
        ActivityController<UCMainActivity> controller = Robolectric.buildActivity(UCMainActivity.class).setup();
        UCMainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        TestEnv.waitFor(() -> pager.getAdapter() != null);
        // The More tab's index comes from the adapter; clicking that child of the bottom bar shows
        // the More fragment, whose view holds the logout row.
        RSMainFragmentAdapter tabs = (RSMainFragmentAdapter) pager.getAdapter();
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(tabs.getMoreIndex()).performClick();

        // Tapping logout must start exactly one login screen, finish the main screen and delete
        // every stored RaldaZoUser.
        tabs.getItem(tabs.getMoreIndex()).getView().findViewById(R.id.logout_container).performClick();

        TestEnv.started(main, LoginActivity.class);
        TestEnv.noOtherStart(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertEquals(0, RaldaZoUser.count(RaldaZoUser.class));
        // Destroying the finished screen before the next round leaves only the new main screen
        // alive to answer the second logout.
        controller.pause().stop().destroy();
    }

    private static int favouriteStoreCount() {
        // -1 marks that no answer has arrived yet, because zero favourites is itself a valid
        // answer.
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

    /**
     * Sets a field's text and returns the field, so callers can later read its error or change its
     * text.
     */
    private static EditText text(Activity activity, int id, String value) {
        EditText field = activity.findViewById(id);
        field.setText(value);
        return field;
    }
}
